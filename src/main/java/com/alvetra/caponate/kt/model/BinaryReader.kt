package com.alvetra.caponate.kt.model

import com.alvetra.caponate.kt.util.Util
import java.io.BufferedInputStream
import java.io.DataInputStream
import java.io.InputStream

/**
 * Reads the app definition: big-endian bytes, shorts and ints, and strings as an unsigned short
 * byte length followed by that many UTF-8 bytes.
 */
class BinaryReader(inputStream: InputStream) {
    private val input = DataInputStream(BufferedInputStream(inputStream))

    constructor(assetName: String) : this(Util.getAssetsFile(assetName))

    fun readByte(): Byte = input.readByte()

    fun readShort(): Short = input.readShort()

    fun readInt(): Int = input.readInt()

    fun readString(): String = input.readUTF()

    fun readStringOfLength(length: Int): String {
        val bytes = ByteArray(length)
        input.readFully(bytes)
        return String(bytes, Charsets.UTF_8)
    }

    fun skipBytes(n: Int) {
        input.readFully(ByteArray(n))
    }

    fun close() {
        input.close()
    }
}
