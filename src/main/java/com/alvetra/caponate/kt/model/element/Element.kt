/*
 * Decodes the fields every UI element shares and turns each child of a container into its concrete
 * element class by a kind byte. Containers pass themselves as the parent, so an element can ask up
 * the chain for its data source and section.
 */
package com.alvetra.caponate.kt.model.element

import androidx.compose.ui.Alignment
import com.alvetra.caponate.kt.model.BinaryReader
import com.alvetra.caponate.kt.model.action.Action
import com.alvetra.caponate.kt.model.interfaces.ParentInterface

/**
 * Layout shared by every element: a gravity byte, a width percentage byte, then a byte that is 1
 * when an action follows.
 */
open class Element(binaryReader: BinaryReader, private val parentInterface: ParentInterface?) {
    /**
     * Initializers run top to bottom, so this order is the byte order of the stream, and
     * subclasses read their own fields only after these three.
     */
    val gravity: HorizontalGravity = HorizontalGravity.fromInt(binaryReader.readByte())
    val perWidth: Int = binaryReader.readByte().toInt()
    /**
     * Any byte other than 1 means no action, and nothing more is read.
     */
    val action: Action? = if (binaryReader.readByte() == 1.toByte()) Action(binaryReader) else null

    val horizontalAlignment: Alignment.Horizontal
        get() = when (gravity) {
            HorizontalGravity.DEFAULT, HorizontalGravity.LEFT -> Alignment.Start
            HorizontalGravity.MIDDLE -> Alignment.CenterHorizontally
            HorizontalGravity.RIGHT -> Alignment.End
        }

    fun getParent(): ParentInterface? = parentInterface

    enum class SourceType(val value: Int) {
        SOURCE_RES(0), SOURCE_DB(1), SOURCE_URL(2);

        companion object {
            /**
             * first throws NoSuchElementException for a byte with no matching value, which aborts
             * decoding; the same holds for HorizontalGravity.
             */
            fun fromInt(value: Byte) = values().first { it.value == value.toInt() }
        }
    }

    enum class HorizontalGravity(val value: Int) {
        DEFAULT(0), LEFT(1), MIDDLE(2), RIGHT(3);

        companion object {
            fun fromInt(value: Byte) = values().first { it.value == value.toInt() }
        }
    }

    companion object {
        /**
         * A container's children: a short count, then each child's kind byte (0 vertical
         * container, 1 horizontal container, 2 text, 3 image, 4 line, 5 video) and that element.
         */
        fun decodeChildren(binaryReader: BinaryReader, parent: ParentInterface): List<Element> =
            (0 until binaryReader.readShort()).map { decodeChild(binaryReader, parent) }

        private fun decodeChild(binaryReader: BinaryReader, parent: ParentInterface): Element =
            when (val kind = binaryReader.readByte().toInt()) {
                0 -> VerticalContainerElement(binaryReader, parent)
                1 -> HorizontalContainerElement(binaryReader, parent)
                2 -> TextElement(binaryReader, parent)
                3 -> ImageElement(binaryReader, parent)
                4 -> LineElement(binaryReader, parent)
                5 -> VideoElement(binaryReader, parent)
                else -> throw Error("Element kind: $kind not implemented")
            }
    }
}
