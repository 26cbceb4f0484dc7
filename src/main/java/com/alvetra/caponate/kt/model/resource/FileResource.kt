package com.alvetra.caponate.kt.model.resource

import com.alvetra.caponate.kt.model.BinaryReader

/**
 * The base Resource fields, then the file name.
 */
class FileResource(binaryReader: BinaryReader) : Resource(binaryReader) {
    val fileName: String = binaryReader.readString()
}
