package com.alvetra.caponate.kt.model.section

import com.alvetra.caponate.kt.model.BinaryReader
import com.alvetra.caponate.kt.model.element.VerticalContainerElement

/**
 * After the Section fields: the main vertical container.
 */
class InfoSection(binaryReader: BinaryReader) : Section(binaryReader) {
    val mainContainer = VerticalContainerElement(binaryReader, this)
}
