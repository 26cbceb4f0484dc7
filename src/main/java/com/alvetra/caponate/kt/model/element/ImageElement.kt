/*
 * Reads an image element's source kind, reference string and refresh time from the binary stream
 * during construction, after the Element superclass constructor has run with the same reader. The
 * file path is resolved lazily: each read of imageRoute looks the reference up in ResourceManager
 * and stores the result in imageResource.
 */
package com.alvetra.caponate.kt.model.element

import com.alvetra.caponate.kt.AppContainer
import com.alvetra.caponate.kt.manager.ResourceManager
import com.alvetra.caponate.kt.model.BinaryReader
import com.alvetra.caponate.kt.model.interfaces.ParentInterface
import com.alvetra.caponate.kt.model.resource.ImageResource

/**
 * Class to decode an {@see ImageElement} from binary data
 */
class ImageElement constructor(binaryReader: BinaryReader, parentInterface: ParentInterface) : Element(binaryReader, parentInterface)
{
    private lateinit var src: Element.SourceType
    private lateinit var ref: String

    private var refreshTime: Int = 0

    private var imageResource: ImageResource? = null

    /**
     * Method to get the image route from the apk assets
     *
     * @return The route to the image
     */
    val imageRoute: String
        get()
        {
            // Only resource-sourced images get a path; any other source kind yields an empty
            // string.
            return when(this.src)
            {
                Element.SourceType.SOURCE_RES ->
                {
                    // The lookup repeats on every read, so imageResource only holds the most
                    // recent result.
                    this.imageResource = ResourceManager.getImageResourceByName(this.ref)
                    AppContainer.ASSETS_FILE_PATH + this.imageResource?.fileName
                }

                else ->
                    ""
            }
        }

    private fun decode(reader: BinaryReader)
    {
        // The read order is the binary layout: one byte for the source kind, a string reference,
        // then an int refresh time.
        this.src = Element.SourceType.fromInt(reader.readByte())
        this.ref = reader.readString()
        this.refreshTime = reader.readInt()
    }

    init
    {
        this.decode(binaryReader)
    }
}
