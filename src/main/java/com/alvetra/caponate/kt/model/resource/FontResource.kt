package com.alvetra.caponate.kt.model.resource

import com.alvetra.caponate.kt.model.BinaryReader

/**
 * The base Resource fields, then the font file name and its size in sp.
 */
class FontResource(binaryReader: BinaryReader) : Resource(binaryReader) {
    val fileName: String = binaryReader.readString()
    val size: Int = binaryReader.readShort().toInt()
}
