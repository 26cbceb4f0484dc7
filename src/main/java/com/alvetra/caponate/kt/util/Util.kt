/*
 * Collects shared helpers for resolving placeholders, reading streams and assets, measuring the
 * display, and fetching a remote version number over HTTP. In the placeholder syntax "{name}"
 * reads a script variable through VariableManager and "(name)" reads a field of a data source or
 * resource. adaptFunctionScriptParameter turns script prefixes into that syntax, and
 * getStringValueForSet and replaceFieldsAndVariables resolve it. The display, asset and
 * database-path helpers reach the context through CaponateApplication.getInstance(), so the
 * application must already exist. getRemoteVersion builds its address with parseUrl and reads the
 * reply with readFullString.
 */
package com.alvetra.caponate.kt.util

import android.content.Context
import android.graphics.Point
import android.util.Log
import android.view.WindowManager
import androidx.compose.ui.graphics.Color
import com.caponate.functionscript.variables.VariableManager
import com.alvetra.caponate.kt.CaponateApplication
import com.alvetra.caponate.kt.model.App
import com.alvetra.caponate.kt.model.action.Action
import com.alvetra.caponate.kt.model.interfaces.DataSource
import com.alvetra.caponate.kt.model.resource.CollectionResource
import java.io.BufferedReader
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.UnsupportedEncodingException
import java.net.URL
import java.net.URLEncoder

class Util {

    companion object {

        /**
         * Only the first character picks the branch, but every brace or parenthesis is then
         * stripped anywhere in the string, so "{a}b}" reads variable "ab". A null resource makes
         * the "(...)" branch give "".
         */
        fun getStringValueForSet(resource: CollectionResource?, _operating: String): String {
            if (_operating.startsWith("{")) {
                return VariableManager.getString(_operating.replace("{", "").replace("}", ""))
            } else if (_operating.startsWith("(")) {
                return getStringValueFromDatabase(
                    resource,
                    _operating.replace("(", "").replace(")", "")
                )
            } else {
                return _operating
            }
        }

        /**
         * Uses form encoding, so "a b&c" becomes "a+b%26c".
         */
        fun encode(s: String?): String {
            return try {
                URLEncoder.encode(s, "UTF-8")
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
                ""
            }
        }

        /**
         * Variables are substituted before fields, so a variable whose value is "(price)" ends up
         * as the source's price value when the source has that field.
         */
        fun replaceFieldsAndVariables(
            source: DataSource?,
            input: String,
            js: Boolean,
            url: Boolean,
            forDb: Boolean,
            action: Action?
        ): String {
            // "{name}" takes the variable's value; "(name)" takes the field's value only when the
            // source knows that field, so other parentheses stay as written.
            val withVariables = Regex("\\{([^{}]+)\\}").replace(input) { VariableManager.getString(it.groupValues[1]) }
            // Without a source, parenthesised text is left exactly as written.
            if (source == null) return withVariables
            // The pattern cannot nest: in "((a))" only the inner "(a)" is matched and replaced.
            return Regex("\\(([^()]+)\\)").replace(withVariables) {
                val field = it.groupValues[1]
                // The field name must match a key of getFieldsTypes() exactly, spaces included.
                if (source.getFieldsTypes().containsKey(field)) source.getStringForField(field) else it.value
            }
        }

        fun getStringValueFromDatabase(resource: CollectionResource?, variable: String): String {
            // Gives "" when resource is null.
            return resource?.getStringForField(variable) ?: ""
        }

        /**
         * Reads to end of stream in 1024-byte chunks and decodes only once at the end, so a
         * multi-byte UTF-8 character split across chunks still decodes correctly; the stream is
         * left open for the caller to close.
         */
        @Throws(IOException::class)
        fun readFullString(`is`: InputStream): String {
            val baos = ByteArrayOutputStream()
            val buffer = ByteArray(1024)
            var len: Int
            while ((`is`.read(buffer).also { len = it }) != -1) {
                baos.write(buffer, 0, len)
            }
            val bytes = baos.toByteArray()
            return String(bytes, Charsets.UTF_8)
        }

        /**
         * getRealSize includes areas covered by system bars, unlike getSize in the two methods
         * below.
         */
        fun getRealWidth(): Int {
            val wm = CaponateApplication.getInstance().applicationContext
                .getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val realSize = Point()
            wm.defaultDisplay.getRealSize(realSize)
            return realSize.x
        }

        /**
         * Returns the shorter side so the result does not change with orientation; 2340x1080 and
         * 1080x2340 both give 1080.
         */
        fun getSmallSideSize(): Int {
            val wm = CaponateApplication.getInstance().applicationContext
                .getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val display = wm.defaultDisplay
            val realSize = Point()
            display.getSize(realSize)
            if (realSize.x > realSize.y) {
                return realSize.y
            }
            return realSize.x
        }

        /**
         * When both sides are equal, y is returned, which is the same value.
         */
        fun getBigSideSize(): Int {
            val wm = CaponateApplication.getInstance().applicationContext
                .getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val display = wm.defaultDisplay
            val realSize = Point()
            display.getSize(realSize)
            if (realSize.x > realSize.y) {
                return realSize.x
            }
            return realSize.y
        }

        /**
         * The reader uses the platform default charset, which on Android is UTF-8; the stream is
         * not closed here.
         */
        fun loadLinesUTF8(`is`: InputStream): MutableList<String> {
            val lines = mutableListOf<String>()
            val br = BufferedReader(InputStreamReader(`is`))
            br.forEachLine { lines.add(it) }
            return lines
        }

        fun getAssetsFile(assetName: String): InputStream {
            return CaponateApplication.getInstance().applicationContext.assets.open(assetName)
        }

        /**
         * openFd fails for compressed assets, so the fallback counts bytes one by one; if the
         * fallback fails too, the count read so far is returned, 0 when open itself fails.
         */
        fun getAssetsFileSize(assetName: String): Long {
            val assetManager = CaponateApplication.getInstance().applicationContext.assets
            return try {
                assetManager.openFd(assetName).use { assetFd -> assetFd.length }
            } catch (e: IOException) {
                Log.d("XXXX", "Error getting assets file size, trying with alternative method")
                e.printStackTrace()
                var fileSize = 0
                try {
                    val inputStream = assetManager.open(assetName)
                    while (inputStream.read() != -1) fileSize++
                    inputStream.close()
                } catch (e2: IOException) {
                    e2.printStackTrace()
                }
                fileSize.toLong()
            }
        }

        fun getColorFromInt(hex: Int?): Color {
            // The int is read as ARGB, so 0xFFFF0000 is opaque red; null gives Color.Unspecified.
            return hex?.let { Color(it) } ?: Color.Unspecified
        }

        // Quoted literals are unwrapped, variable references become "{...}" and database fields "(...)"
        fun adaptFunctionScriptParameter(originalParameter: String): String {
            // Checks run in order, so quoting wins: "'var.x'" yields the literal var.x. For
            // example "system.lang" becomes "{lang}" and "db.title" becomes "(title)", while
            // "var.x" keeps its prefix as "{var.x}".
            when {
                (originalParameter.startsWith("\"") && originalParameter.endsWith("\"")) ||
                        (originalParameter.startsWith("'") && originalParameter.endsWith("'")) -> {
                    return originalParameter.substring(1, originalParameter.length - 1)
                }
                originalParameter.startsWith("cookie.") || originalParameter.startsWith("var.") -> {
                    return "{$originalParameter}"
                }
                originalParameter.startsWith("system.") -> {
                    return "{" + originalParameter.replaceFirst("system.".toRegex(), "") + "}"
                }
                originalParameter.startsWith("db.") -> {
                    return "(" + originalParameter.replaceFirst("db.".toRegex(), "") + ")"
                }
                else -> {
                    return originalParameter
                }
            }
        }

        /**
         * Gives the absolute path inside the app's private database directory; the file need not
         * exist.
         */
        fun getDatabasePath(databaseName: String?): String {
            return CaponateApplication.getInstance().applicationContext
                .getDatabasePath(databaseName).absolutePath
        }

        fun readListOfLinesFromInputStream(inputStream: InputStream): MutableList<String> {
            val lines = mutableListOf<String>()
            // use closes the stream, and bufferedReader decodes as UTF-8.
            inputStream.bufferedReader().use { reader ->
                reader.forEachLine { lines.add(it) }
            }
            return lines
        }

        fun readOneLineFromInputStream(inputStream: InputStream): String {
            // An empty stream makes first() throw NoSuchElementException; the stream is closed
            // either way.
            return inputStream.bufferedReader().use { it.lineSequence().first() }
        }

        fun getRemoteVersion(urlPassed: String, timeout: Int): Int {
            var remoteVersion = -1
            val lastSlash = urlPassed.lastIndexOf("/")
            val hash = urlPassed.substring(lastSlash + 1)
            val url = urlPassed.substring(0, lastSlash + 1) + "getVersionByHash/" + hash
            try {
                val u = URL(parseUrl(url))
                val conn = u.openConnection()
                conn.connectTimeout = timeout
                conn.readTimeout = timeout
                remoteVersion = conn.getInputStream().use { `is` -> readFullString(`is`) }.toInt()
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
            return remoteVersion
        }

        // Adds the http scheme if missing and appends the app id for CMS hosts
        fun parseUrl(urlPassed: String): String {
            var url = urlPassed
            if (!url.contains("http://") && !url.contains("https://")) {
                url = "http://" + url
            }
            if (url.contains("cms.appbuilder.example") || url.contains("cmsdev.appbuilder.example")) {
                url += if (url[url.length - 1] == '/') "idApp=" + App.getAppId() else "?idApp=" + App.getAppId()
            }
            return url
        }

    }


}
