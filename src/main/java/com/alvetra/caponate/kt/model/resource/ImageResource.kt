/*
 * Builds an image resource from a binary record and supplies its bitmap from one of two sources.
 * Online images come from a file in the app's files directory, named by the encoded resource name,
 * or by name plus "/" plus width for width-specific copies. Offline images are decoded from the
 * asset named by fileName. Resource's constructor reads the shared header (online flag and name)
 * before the init block here reads fileName, fit and scale, so the stream must hold the fields in
 * that order. For sharing, downloadForShare fetches fileName as a URL and saves it as a PNG, and
 * getUriToImage builds a content URI to it.
 */
package com.alvetra.caponate.kt.model.resource

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Log
import com.alvetra.caponate.kt.CaponateApplication
import com.alvetra.caponate.kt.model.BinaryReader
import com.alvetra.caponate.kt.util.DataStoreUtil
import com.alvetra.caponate.kt.util.Util
import java.io.BufferedInputStream
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.URL

class ImageResource(binaryReader: BinaryReader) : Resource(binaryReader) {

    var fileName: String? = null
    private var scale: Short = 0
    private var fit = false
    private val downloadDir: String

    init {
        // Set before decode runs, and used as the folder for every cache path this class builds.
        downloadDir = CaponateApplication.instance.applicationContext.filesDir.absolutePath
        decode(binaryReader)
    }

    private fun decode(binaryReader: BinaryReader) {
        fileName = binaryReader.readString()
        // One byte: exactly 1 means true, any other value false.
        fit = binaryReader.readByte() == 1.toByte()
        scale = binaryReader.readShort()
    }

    fun getBitmap(): Bitmap? {
        if (isOnline) {
            // Reads the copy saved under the encoded name; decodeFile yields null when the file is
            // missing or cannot be decoded.
            return BitmapFactory.decodeFile(downloadDir + "/" + Util.encode(name))
        } else {
            val op = BitmapFactory.Options()
            // RGB_565 stores 2 bytes per pixel and drops alpha, halving memory compared with
            // ARGB_8888.
            op.inPreferredConfig = Bitmap.Config.RGB_565
            return if (fileName != null) {
                try {
                    // use closes the asset stream even if decoding throws.
                    Util.getAssetsFile(fileName!!).use { inputStream ->
                        BitmapFactory.decodeStream(inputStream, null, op)
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                    null
                }

            } else {
                null
            }
        }
    }

    /**
     * The width only changes the online lookup; offline this returns the full-size asset, just as
     * getBitmap does.
     */
    fun getCachedBitmapWithWidth(width: Int): Bitmap? {
        if (isOnline) {
            // Name and width are joined before encoding, so each width has its own cache file.
            return BitmapFactory.decodeFile(downloadDir + "/" + Util.encode(name + "/" + width))
        } else {
            val op = BitmapFactory.Options()
            op.inPreferredConfig = Bitmap.Config.RGB_565
            return if (fileName != null) {
                try {
                    Util.getAssetsFile(fileName!!).use { inputStream ->
                        BitmapFactory.decodeStream(inputStream, null, op)
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                    null
                }

            } else {
                null
            }
        }
    }

    /**
     * Scales to the exact width and keeps the aspect ratio, e.g. 400x300 at width 200 gives factor
     * 0.5 and a 200x150 result.
     */
    fun getBitmapOfWidth(width: Int): Bitmap? {
        val bitmap = getBitmap() ?: return null
        val widthBitmap = bitmap.width.toFloat()
        val jw = width.toFloat()
        if (bitmap.width == width) {
            return bitmap
        }
        val factor = jw / widthBitmap
        var m = factor * bitmap.height
        // Keeps the height at least 1 pixel: 1000x1 scaled to width 100 gives 0.1, which is raised
        // to 1.
        if (m < 1) {
            m = 1f
        }
        // toInt truncates, so a computed height of 150.7 becomes 150.
        val bitmap2 = Bitmap.createScaledBitmap(bitmap, jw.toInt(), m.toInt(), true)
        // createScaledBitmap can return the source itself, so the source is recycled only when a
        // new bitmap came back.
        if (bitmap2 != bitmap) {
            bitmap.recycle()
            return bitmap2
        }
        Log.d("XXXX", "The same bitmap two times")
        return bitmap2
    }

    /**
     * Stretches to both sizes without keeping the aspect ratio; the source is recycled as in
     * getBitmapOfWidth.
     */
    fun getBitmapOfWidthAndHeight(width: Int, height: Int): Bitmap? {
        val bitmap = getBitmap() ?: return null

        val bitmap2 = Bitmap.createScaledBitmap(bitmap, width, height, true)
        if (bitmap2 != bitmap) {
            bitmap.recycle()
            return bitmap2
        }
        Log.d("XXXX", "The same bitmap two times")
        return bitmap2
    }

    val isDownloaded: Boolean
        get() = File(downloadDir + "/" + Util.encode(name)).exists()

    /**
     * Checks for the PNG that downloadForShare writes, which is a separate file from the one
     * getBitmap reads.
     */
    val isDownloadedForShare: Boolean
        get() = File(filenameKey("$name.png")).exists()

    private fun filenameKey(s: String): String {
        return downloadDir + "/" + Util.encode(s);
    }

    fun getFile(): File {
        return File(downloadDir + "/" + Util.encode(name))
    }

    fun isCachedBitmapDownloadedWithWidth(width: Int): Boolean {
        return File(downloadDir + "/" + Util.encode(name + "/" + width)).exists()
    }

    suspend fun getCachedBitmapVersionWithWidth(context: Context, width: Int): Int {
        // The DataStore key embeds the full cache path, so each width keeps its own version, which
        // defaults to 0 when none is stored.
        val key = "CAPO_VERSION_" + downloadDir + "/" + Util.encode(name + "/" + width)
        return DataStoreUtil.readInt(context, key, 0)
    }

    suspend fun storeCachedBitmapVersionWithWidth(context: Context, width: Int, version: Int) {
        val key = "CAPO_VERSION_" + downloadDir + "/" + Util.encode(name + "/" + width)
        DataStoreUtil.storeInt(context, key, version)
    }

    fun getUriToImage(context: Context): Uri? {

        // Offline, the URI uses fileName unencoded; online, it uses the encoded "name.png" that
        // downloadForShare writes.
        return if (!isOnline) {
            val uri = "content://" + context.packageName + "/" + fileName;
            Uri.parse(uri)
        } else {
            // Short-circuits, so a download happens only when no shared copy exists yet; this can
            // block on network I/O, and null is returned if the download fails.
            if ( ( isDownloadedForShare ) || ( downloadForShare() ) ) {
                val uri =
                    "content://" + context.packageName + "/" +  Util.encode(name + ".png");
                Uri.parse(uri)
            }
            else {
                null
            }
        }
    }

    fun downloadForShare(): Boolean {
        try {
            // For online images fileName holds the address, which Util.parseUrl turns into the URL
            // to fetch.
            val fileUrl = fileName ?: return false
            val url = URL(Util.parseUrl(fileUrl))

            val `is`: InputStream = BufferedInputStream(url.openStream())

            // read all bytes into a byte array
            val baos = ByteArrayOutputStream()
            val buffer = ByteArray(1024)
            var n: Int
            while (`is`.read(buffer).also { n = it } != -1) {
                baos.write(buffer, 0, n)
            }

            // The whole response is buffered in memory before it is decoded.
            val bais = ByteArrayInputStream(baos.toByteArray())

            val bitmap = BitmapFactory.decodeStream(bais)


            // Data that does not decode to an image writes nothing and reports false.
            if (bitmap == null) {
                Log.d("XXXX", "Error downloading image: $fileUrl")
                `is`.close()
                return false
            }

            val fos = FileOutputStream(filenameKey("$name.png"))
            // PNG is lossless, so the quality value 90 has no effect.
            bitmap.compress( Bitmap.CompressFormat.PNG, 90, fos)
            fos.close()


            baos.flush()
            baos.close()
            `is`.close()
            bais.close()

            bitmap.recycle()
            // True only after the PNG has been written; any exception on the way returns false.
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }
}
