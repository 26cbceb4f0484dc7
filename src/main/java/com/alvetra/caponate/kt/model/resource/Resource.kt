package com.alvetra.caponate.kt.model.resource

import com.alvetra.caponate.kt.model.BinaryReader

/**
 * Base for resources built from a binary record or a URL, holding the resource name and whether it
 * is online; Type maps stored integer codes to kinds of resource.
 */
open class Resource {

    lateinit var name: String
    var isOnline: Boolean = false

    constructor(url: String) {
        name = url
        isOnline = true
    }

    /**
     * name stays uninitialized here, so reading it throws until it is assigned.
     */
    constructor() {
        isOnline = false
    }

    constructor(binaryReader: BinaryReader) {
        decode(binaryReader)
    }

    private fun decode(binaryReader: BinaryReader) {
        isOnline = binaryReader.readByte() == 1.toByte()
        if (isOnline) {
            // Online records carry one extra byte before the name, which is read and skipped.
            binaryReader.readByte()
        }
        name = binaryReader.readString()
    }

    public enum class Type(val value: Int) {
        FILE(0),
        TEXT(1),
        IMAGE(2),
        FONT(3),
        TEXTITEM(4),
        CARDFILE(5),
        TILESET(6),
        COLLECTION(7),
        RSSFEED(8),
        AUDIO(9),
        VIDEO(10),
        ZIP(11);

        companion object {
            /**
             * first throws NoSuchElementException for a code that no entry has.
             */
            fun fromInt(value: Int) = Type.values().first { it.value == value }
        }
    }
}
