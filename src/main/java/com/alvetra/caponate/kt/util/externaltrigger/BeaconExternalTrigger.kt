/*
 * Decodes a beacon trigger: the public constructor reads the name before delegating, then the
 * property initializers read UUID, major and minor in that declaration order.
 */
package com.alvetra.caponate.kt.util.externaltrigger

import com.alvetra.caponate.kt.model.BinaryReader

/**
 * Layout: name, beacon UUID, major short, minor short.
 */
class BeaconExternalTrigger private constructor(name: String, binaryReader: BinaryReader) : ExternalTrigger(name) {
    val uuid: String = binaryReader.readString()
    val major: Short = binaryReader.readShort()
    val minor: Short = binaryReader.readShort()

    constructor(binaryReader: BinaryReader) : this(binaryReader.readString(), binaryReader)
}
