package com.alvetra.caponate.kt.model.element

import androidx.compose.foundation.layout.Arrangement
import com.alvetra.caponate.kt.model.BinaryReader
import com.alvetra.caponate.kt.model.interfaces.DataSource
import com.alvetra.caponate.kt.model.interfaces.ParentInterface
import com.alvetra.caponate.kt.model.section.Section

/**
 * After the Element fields: a vertical arrangement byte (0 top, 1 centre, 2 bottom), a short child
 * count and the children. The children's horizontal alignment is this element's own.
 */
open class VerticalContainerElement(binaryReader: BinaryReader, parentInterface: ParentInterface?) :
    Element(binaryReader, parentInterface), ParentInterface {
    val verticalArrangement: Arrangement.Vertical = when (binaryReader.readByte().toInt()) {
        1 -> Arrangement.Center
        2 -> Arrangement.Bottom
        else -> Arrangement.Top
    }
    val childs = decodeChildren(binaryReader, this)

    override fun getDataSource(): DataSource? = getParent()?.getDataSource()

    override fun getParentSection(): Section? = getParent()?.getParentSection()
}
