/*
 * Three menu layouts that differ only in which style class reads the layout's own fields; the
 * stream must match the chosen layout, or every later read is shifted.
 */
package com.alvetra.caponate.kt.model.section.menu

import com.alvetra.caponate.kt.model.BinaryReader
import com.alvetra.caponate.kt.model.section.style.BasicMenuStyle
import com.alvetra.caponate.kt.model.section.style.HorizontalMenuStyle
import com.alvetra.caponate.kt.model.section.style.ListMenuStyle

class BasicMenuSection(binaryReader: BinaryReader) : MenuSection(binaryReader) {
    override fun readStyle(binaryReader: BinaryReader) = BasicMenuStyle(binaryReader)
}

class ListMenuSection(binaryReader: BinaryReader) : MenuSection(binaryReader) {
    override fun readStyle(binaryReader: BinaryReader) = ListMenuStyle(binaryReader)
}

class HorizontalMenuSection(binaryReader: BinaryReader) : MenuSection(binaryReader) {
    override fun readStyle(binaryReader: BinaryReader) = HorizontalMenuStyle(binaryReader)
}
