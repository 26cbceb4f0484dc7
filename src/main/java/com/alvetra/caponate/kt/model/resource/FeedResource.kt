package com.alvetra.caponate.kt.model.resource

import com.alvetra.caponate.kt.model.BinaryReader

/**
 * The base Resource fields, then the feed URL.
 */
class FeedResource(binaryReader: BinaryReader) : Resource(binaryReader) {
    val url: String = binaryReader.readString()
}
