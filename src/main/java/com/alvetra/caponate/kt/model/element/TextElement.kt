/*
 * Decodes a text element's source, reference, font, size and colours at construction, and builds
 * its display string on demand. Font and colour ids of -1 fall back to the section default style
 * from Section. Reading text resolves the content by source kind, from either a text resource or a
 * field of the parent's data source. It then substitutes fields and variables against that data
 * source, and any case that cannot be resolved becomes the literal "error" before substitution.
 */
package com.alvetra.caponate.kt.model.element

import com.alvetra.caponate.kt.manager.ResourceManager
import com.alvetra.caponate.kt.model.BinaryReader
import com.alvetra.caponate.kt.model.interfaces.ParentInterface
import com.alvetra.caponate.kt.model.resource.FontResource
import com.alvetra.caponate.kt.model.resource.TextResource
import com.alvetra.caponate.kt.model.section.Section
import com.alvetra.caponate.kt.model.shading.Shading
import com.alvetra.caponate.kt.model.shading.ShadingManager
import com.alvetra.caponate.kt.util.Util

class TextElement constructor(binaryReader: BinaryReader, parentInterface: ParentInterface) : Element(binaryReader, parentInterface)
{

    private lateinit var src: Element.SourceType
    private lateinit var ref: String

    private var refreshTime: Int = 0

    lateinit var textGravity: Element.HorizontalGravity

    var fontResource: FontResource? = null

    private lateinit var textResource: TextResource

    var textSize: String? = null

    var fontColor: Shading? = null

    var fontBoldColor: Shading? = null

    val text: String
        get()
        {
            val string = when(this.src)
            {
                Element.SourceType.SOURCE_RES ->
                {
                    // The non-null assertion throws if no text resource matches ref.
                    this.textResource = ResourceManager.getTextResource(this.ref)!!

                    if(this.textResource.isOnline)
                    {
                        val urlStr = this.textResource.getUrlStr()
                        Util.replaceFieldsAndVariables(this.getParent()?.getDataSource(), urlStr, true, false, true, this.action)
                        "error"
                    }
                    else
                        this.textResource.getString()
                }

                Element.SourceType.SOURCE_DB ->
                {
                    val dataSource = this.getParent()?.getDataSource()
                    // A missing parent, a missing data source or a missing field all give "error".
                    dataSource?.getStringForField(this.ref) ?: "error"
                }

                else ->
                    "error"
            }

            // Substitution runs on every result, including the "error" fallback.
            return Util.replaceFieldsAndVariables(this.getParent()?.getDataSource(), string, false, false, true, null)
        }

    private fun decode(reader: BinaryReader)
    {
        this.src = Element.SourceType.fromInt(reader.readByte())
        this.ref = reader.readString()
        this.refreshTime = reader.readInt()
        // Takes the gravity inherited from Element; no gravity is read from this stream.
        this.textGravity = this.gravity

        reader.readByte() // unused byte

        // A value of -1 selects the section default; any short whose low byte is 0xFF, such as
        // 255, also narrows to -1.
        val fontId = reader.readShort().toByte()
        if(fontId != (-1).toByte())
            this.fontResource = ResourceManager.getFontResource(fontId)
        else
            this.fontResource = Section.getSectionDefaultStyle()?.font

        this.textSize = reader.readString()

        // Colour ids are single bytes, and -1 again selects the section default.
        val textColorId = reader.readByte()
        if(textColorId != (-1).toByte())
            this.fontColor = ShadingManager.getShading(textColorId)
        else
            this.fontColor = Section.getSectionDefaultStyle()?.fontColor

        val fontBoldColorId = reader.readByte()
        if(fontBoldColorId != (-1).toByte())
            this.fontBoldColor = ShadingManager.getShading(fontBoldColorId)
        else
            this.fontBoldColor = Section.getSectionDefaultStyle()?.fontBoldColor
    }

    init
    {
        decode(binaryReader)
    }
}
