/*
 * Decodes a line element's font and style from the binary stream during construction, looking the
 * font up in ResourceManager and mapping the style code through the nested Style enum.
 */
package com.alvetra.caponate.kt.model.element

import com.alvetra.caponate.kt.manager.ResourceManager
import com.alvetra.caponate.kt.model.BinaryReader
import com.alvetra.caponate.kt.model.interfaces.ParentInterface
import com.alvetra.caponate.kt.model.resource.FontResource
import java.util.NoSuchElementException

class LineElement constructor(binaryReader: BinaryReader, parentInterface: ParentInterface) : Element(binaryReader, parentInterface)
{
    private var font: FontResource? = null
    lateinit var style: Style

    private fun decode(reader: BinaryReader)
    {
        // The font id is stored as a short but narrowed to a byte, so only the low eight bits
        // reach the lookup; for example, 0x0105 becomes 5.
        val fontId = reader.readShort().toByte()

        this.font = ResourceManager.getFontResource(fontId)
        this.style = Style.fromInt(reader.readByte().toInt())
    }

    /**
     * Available code for line style
     * */
    enum class Style constructor(val value: Int)
    {
        NONE(0),
        SOLID(1),
        DASHED(2),
        DOTTED(3),
        SHADED(4);

        companion object
        {
            // Uses a linear scan over the five styles, so 2 gives DASHED, while any value outside
            // 0..4 throws and aborts decoding of the line.
            fun fromInt(i: Int): Style
            {
                for (style in values())
                    if (style.value == i) return style

                throw NoSuchElementException("Array contains no element matching the predicate.")
            }
        }
    }

    init
    {
        this.decode(binaryReader)
    }
}
