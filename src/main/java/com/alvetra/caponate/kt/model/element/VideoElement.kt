/*
 * Decodes a video element at construction: the video source and reference, the refresh time, the
 * thumbnail source and reference, then the play mode, the loop byte and a pause flag. After
 * decoding, it asks the parent section, if there is one, to enable hardware acceleration.
 */
package com.alvetra.caponate.kt.model.element

import com.alvetra.caponate.kt.model.BinaryReader
import com.alvetra.caponate.kt.model.interfaces.ParentInterface
import com.alvetra.caponate.kt.model.resource.ImageResource
import com.alvetra.caponate.kt.model.resource.VideoResource

class VideoElement constructor(binaryReader: BinaryReader, parentInterface: ParentInterface) : Element(binaryReader, parentInterface)
{
    private lateinit var videoSrc: Element.SourceType
    private lateinit var videoRef: String
    private var refreshTime: Int = 0

    private lateinit var thumbSrc: Element.SourceType
    private lateinit var thumbRef: String

    private var playMode: Byte = 0
    private var loops: Byte = 0
    private var pauseable: Boolean = false

    private var videoResource: VideoResource? = null
    private var thumbResource: ImageResource? = null

    fun decode(binaryReader: BinaryReader)
    {
        this.videoSrc = Element.SourceType.fromInt(binaryReader.readByte())
        this.videoRef = binaryReader.readString()

        this.refreshTime = binaryReader.readInt()

        this.thumbSrc = Element.SourceType.fromInt(binaryReader.readByte())
        this.thumbRef = binaryReader.readString()

        this.playMode = binaryReader.readByte()
        this.loops = binaryReader.readByte()
        // Only a byte of exactly 1 makes the video pauseable; 0, 2 and -1 all read as false.
        this.pauseable = binaryReader.readByte().toInt() == 1
    }

    init
    {
        this.decode(binaryReader)
        // This runs after decode, so if decoding throws, the section's acceleration setting is
        // left unchanged.
        parentInterface.getParentSection()?.setNeedsHardwareAcceleration(true)
    }
}
