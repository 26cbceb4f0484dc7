/*
 * Serves text resources from a shared packed file, using a name-to-offset index that initTextIndex
 * loads once into companion maps. initTextIndex must run before getString; until then lookups miss
 * and getString returns "". A separate cache file plus a DataStore version number keeps an
 * online-fetched copy.
 */
package com.alvetra.caponate.kt.model.resource

import android.content.Context
import com.alvetra.caponate.kt.CaponateApplication
import com.alvetra.caponate.kt.model.BinaryReader
import com.alvetra.caponate.kt.util.DataStoreUtil
import com.alvetra.caponate.kt.util.Util
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileWriter
import java.io.IOException

class TextResource(binaryReader: BinaryReader) : Resource(binaryReader) {

    private val downloadDir: String

    init {
        downloadDir = CaponateApplication.instance.applicationContext.filesDir.absolutePath
    }

    fun getString(): String {
        // Both bounds must exist; a name missing from the index yields "".
        val startIndex = textStarts[name]
        val endIndex = textEnds[name]

        if (startIndex != null && endIndex != null) {
            try {
                val binaryReader = BinaryReader("t0.fs")
                // Skips to the text's start and reads endIndex minus startIndex, e.g. start 10 and
                // end 25 reads 15 from offset 10.
                binaryReader.skipBytes(startIndex)
                val text = binaryReader.readStringOfLength(endIndex - startIndex)
                binaryReader.close()
                return text
            } catch (e: IOException) {
                e.printStackTrace()
                // A read failure returns this literal text rather than "", so callers can tell the
                // two cases apart.
                return "getString Error"
            }

        }
        return ""
    }

    fun getUrlStr(): String {
        return getString()
    }


    val isCachedTextOnline: Boolean
        get() = File(downloadDir + "/" + Util.encode(name)).exists()

    suspend fun getCachedTextVersion(context: Context): Int {
        val key = "CAPO_VERSION_" + downloadDir + "/" + Util.encode(name)
        return DataStoreUtil.readInt(context, key, 0)
    }

    suspend fun storeCachedTextVersion(context: Context, version: Int) {
        val key = "CAPO_VERSION_" + downloadDir + "/" + Util.encode(name)
        DataStoreUtil.storeInt(context, key, version)
    }

    /**
     * Returns "" when the cache file is missing or unreadable.
     */
    fun readTextFromCache(): String {
        var text = ""

        try {

            val fin = FileInputStream(File(downloadDir, Util.encode(name)))
            val baos = ByteArrayOutputStream()
            val buffer = ByteArray(1024)
            var length = 0

            while (true) {
                length = fin.read(buffer, 0, 1024)
                if (length == -1)
                    break
                baos.write(buffer, 0, length)
            }
            baos.flush()
            fin.close()
            // Decodes with the platform default charset, the same one FileWriter uses in
            // storeTextInCache.
            text = baos.toString()

        } catch (e: IOException) {
            e.printStackTrace()
        }

        return text
    }

    fun storeTextInCache(text: String) {
        val filePath = downloadDir + "/" + Util.encode(name)
        val file = File(filePath)
        try {
            // Overwrites any existing cache file for this name.
            val fw = FileWriter(file)
            fw.write(text)
            fw.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }

    companion object {
        /**
         * Shared by every instance; each text's end is the next text's start.
         */
        private val textStarts = HashMap<String, Int>()
        private val textEnds = HashMap<String, Int>()

        fun initTextIndex() {
            try {
                val binaryReader = BinaryReader("t0.ndx")
                // Skips a 4-byte header before the first entry.
                binaryReader.skipBytes(4)
                var key = binaryReader.readString()
                // A first name of "null" marks an empty index, and the maps stay empty.
                if (key != "null") {
                    textStarts[key] = binaryReader.readInt()
                    // Each entry's offset ends the previous text and starts the next one
                    while (true) {
                        val next = binaryReader.readString()
                        val end = binaryReader.readInt()
                        textEnds[key] = end
                        // The offset read with the "null" terminator closes the last text, e.g.
                        // A,0,B,10,C,25,"null",40 gives A 0-10, B 10-25 and C 25-40.
                        if (next == "null") return
                        textStarts[next] = end
                        key = next
                    }
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }
}
