/*
 * Base for menu sections: each subclass decodes its own style, then every option is decoded with
 * that style.
 */
package com.alvetra.caponate.kt.model.section.menu

import com.alvetra.caponate.kt.model.BinaryReader
import com.alvetra.caponate.kt.model.element.MenuOption
import com.alvetra.caponate.kt.model.section.Section
import com.alvetra.caponate.kt.model.section.style.MenuStyle

/**
 * After the Section fields: the layout's style, an option count byte and the options.
 */
abstract class MenuSection(binaryReader: BinaryReader) : Section(binaryReader) {
    /**
     * readStyle runs in the base constructor, before subclass fields exist, so overrides may only
     * read the stream.
     */
    val currentStyle: MenuStyle = readStyle(binaryReader)
    val options: List<MenuOption> = (0 until binaryReader.readByte()).map { MenuOption(binaryReader, this, currentStyle) }

    protected abstract fun readStyle(binaryReader: BinaryReader): MenuStyle

    enum class Type(val value: Int) {
        BASIC(0), LIST(1), HORIZONTAL(2);

        companion object {
            fun fromInt(value: Byte) = values().first { it.value == value.toInt() }
        }
    }
}
