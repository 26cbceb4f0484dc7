/*
 * Decodes external triggers from the binary stream and keeps them by name. The type of each entry
 * is read as a string and picks the class that reads the rest of that entry.
 */
package com.alvetra.caponate.kt.manager

import com.alvetra.caponate.kt.model.BinaryReader
import com.alvetra.caponate.kt.util.externaltrigger.BeaconExternalTrigger
import com.alvetra.caponate.kt.util.externaltrigger.ExternalTrigger

object ExternalTriggerManager {
    enum class ExternalTriggerType(val value: Int) {
        INVALID(-1),
        BEACON(0), NFC(1);

        companion object {
            /**
             * first throws NoSuchElementException when no constant has the given value, for
             * example fromInt(5).
             */
            fun fromInt(value: Int) = ExternalTriggerType.values().first { it.value == value }
        }
    }

    private val externalTriggerHashMap = LinkedHashMap<String, ExternalTrigger>()

    fun decode(binaryReader: BinaryReader) {
        val numTriggers: Int = binaryReader.readShort().toInt()
        for (i in 0 until numTriggers) {
            // valueOf matches the constant's name exactly, such as "BEACON"; any other string
            // throws IllegalArgumentException.
            val triggerType = ExternalTriggerType.valueOf(binaryReader.readString())
            when(triggerType) {
                ExternalTriggerType.BEACON -> {
                    BeaconExternalTrigger(binaryReader).apply {
                        this.name?.let {
                            externalTriggerHashMap[it] = this
                        }
                    }
                }
                else -> throw Error("Invalid resource type: $triggerType")
            }
        }
    }

}
