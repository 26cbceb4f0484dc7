package com.alvetra.caponate.kt.model.element

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.ui.Alignment
import com.alvetra.caponate.kt.model.BinaryReader
import com.alvetra.caponate.kt.model.interfaces.DataSource
import com.alvetra.caponate.kt.model.interfaces.ParentInterface
import com.alvetra.caponate.kt.model.section.Section

/**
 * After the Element fields: a horizontal arrangement byte (0 start, 1 centre, 2 end), a vertical
 * alignment byte (0 top, 1 centre, 2 bottom), a short child count and the children.
 */
class HorizontalContainerElement(binaryReader: BinaryReader, parentInterface: ParentInterface?) :
    Element(binaryReader, parentInterface), ParentInterface {
    val horizontalArrangement: Arrangement.Horizontal = when (binaryReader.readByte().toInt()) {
        1 -> Arrangement.Center
        2 -> Arrangement.End
        else -> Arrangement.Start
    }
    val verticalAlignment: Alignment.Vertical = when (binaryReader.readByte().toInt()) {
        1 -> Alignment.CenterVertically
        2 -> Alignment.Bottom
        else -> Alignment.Top
    }
    val childs = decodeChildren(binaryReader, this)

    override fun getDataSource(): DataSource? = getParent()?.getDataSource()

    override fun getParentSection(): Section? = getParent()?.getParentSection()
}
