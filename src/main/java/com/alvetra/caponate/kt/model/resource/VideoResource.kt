/*
 * Video resource whose url is read after the base header, or given directly; getUriToVideo turns
 * it into a content URI to a packaged file when offline, or parses it as is when online.
 */
package com.alvetra.caponate.kt.model.resource

import android.content.Context
import android.net.Uri
import com.alvetra.caponate.kt.model.BinaryReader
import com.alvetra.caponate.kt.util.Util
import java.io.IOException

class VideoResource : Resource {

    private var url: String? = null

    constructor(binaryReader: BinaryReader) : super(binaryReader) {
        this.decode(binaryReader)
    }

    /**
     * The given URL becomes both name and url, and the resource is marked online.
     */
    constructor(url: String) : super(url) {
        this.url = url
    }

    private fun decode(binaryReader: BinaryReader) {
        this.url = binaryReader.readString()
    }

    fun getUriToVideo(context: Context): Uri {
        val uri: Uri
        if (!isOnline) {
            uri = Uri.parse("content://" + context.packageName + "/" + url)
        } else {
            uri = Uri.parse(this.url)
        }
        return uri
    }

    /**
     * Probes for the asset "name.mp4": it returns ".mp4" if the asset opens, and ".3gp" if opening
     * throws IOException.
     */
    fun getExtension(): String {
        try {
            val file = Util.getAssetsFile("$name.mp4")
            file.close()
        } catch (e: IOException) {
            return ".3gp"
        }

        return ".mp4"
    }
}
