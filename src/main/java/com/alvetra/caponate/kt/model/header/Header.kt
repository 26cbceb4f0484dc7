/*
 * Reads a header record from a BinaryReader as soon as it is built: an image resource id, then an
 * optional title block, and later turns the image into an asset path. The reader must sit at the
 * start of the record, since decode consumes the fields in a fixed order.
 */
package com.alvetra.caponate.kt.model.header

import com.alvetra.caponate.kt.AppContainer
import com.alvetra.caponate.kt.manager.ResourceManager
import com.alvetra.caponate.kt.model.BinaryReader
import com.alvetra.caponate.kt.model.interfaces.ParentInterface
import com.alvetra.caponate.kt.model.resource.ImageResource

class Header(binaryReader: BinaryReader, parentInterface: ParentInterface) {
    private var parent: ParentInterface? = null
    private var imageResource: ImageResource? = null
    var titleType: Byte = 0
    var title: String? = null
    var resource_text: Short = 0
    var font_number: Byte = 0
    var x: Byte = 0
    var title_color: Byte = 0
    var horizontal: Byte = 0

    init {
        parent = parentInterface
        decode(binaryReader)
    }

    fun decode(binaryReader: BinaryReader) {
        val id: Short = binaryReader.readShort()
        imageResource = ResourceManager.getImageResource(id)
        titleType = binaryReader.readByte()
        // Byte is signed, so a stored type of 128 or above reads as negative and, like 0, skips
        // the title block; a positive type other than 1 or 2 still reads the four style bytes.
        if (titleType > 0) {
            when (titleType.toInt()) {
                1 -> resource_text = binaryReader.readShort()
                2 -> title = binaryReader.readString()
            }
            font_number = binaryReader.readByte()
            x = binaryReader.readByte()
            title_color = binaryReader.readByte()
            horizontal = binaryReader.readByte()
        }
    }

    /**
     * Joins the assets path and the image file name without adding any separator.
     */
    fun getImageRoute(): String {
        return AppContainer.ASSETS_FILE_PATH + imageResource?.fileName
    }
}
