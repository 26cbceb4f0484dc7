package com.alvetra.caponate.kt.manager

import com.alvetra.caponate.kt.model.BinaryReader

object FirebaseManager {
    var serverURL: String? = null
    var enabled: Boolean = false
    var gpsUpdatedChecked: Boolean = false

    fun decode(binaryReader: BinaryReader) {
        serverURL = binaryReader.readString()
        // An empty URL has no second string after it in the stream.
        if (serverURL == "") {
            return
        }
        // The next value is read only to advance the reader
        binaryReader.readString()
    }
}
