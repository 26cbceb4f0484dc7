/*
 * Decodes a short-counted run of bar elements from the binary stream into a name-keyed table. Each
 * BarElement reads its own bytes, so unnamed bars are still consumed but not stored, and a
 * repeated name replaces the earlier bar.
 */
package com.alvetra.caponate.kt.manager

import com.alvetra.caponate.kt.model.BinaryReader
import com.alvetra.caponate.kt.model.element.BarElement

object BarManager {
    val bars = LinkedHashMap<String, BarElement>()

    fun decode(binaryReader: BinaryReader) {
        val nBars: Int = binaryReader.readShort().toInt()
        for (i in 0 until nBars) {
            val bar = BarElement(binaryReader)
            bar.name?.let {
                bars[it] = bar
            }
        }
    }

    fun getBar(barName: String): BarElement? {
        return bars[barName]
    }

}
