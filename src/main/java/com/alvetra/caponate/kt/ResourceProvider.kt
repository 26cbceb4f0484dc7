/*
 * Lets other apps and media loaders open files through a read-only content provider, resolving
 * each URI path first against downloaded files and then against bundled assets.
 */
package com.alvetra.caponate.kt

import android.content.ContentProvider
import android.content.ContentValues
import android.content.res.AssetFileDescriptor
import android.database.Cursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.webkit.MimeTypeMap
import java.io.File

/**
 * Serves the content://<package>/<path> URIs that ImageResource and VideoResource hand out: a
 * downloaded copy from the files folder, otherwise the asset of that path.
 */
class ResourceProvider : ContentProvider() {

    override fun onCreate() = true

    override fun openAssetFile(uri: Uri, mode: String): AssetFileDescriptor? {
        val ctx = context ?: return null
        // Dropping the leading slash makes the path relative to both filesDir and the asset root;
        // a URI without a path yields null.
        val path = uri.path?.removePrefix("/") ?: return null
        val file = File(ctx.filesDir, path)
        // A downloaded file wins over an asset of the same path; openFd throws when no such asset
        // exists.
        return if (file.isFile) {
            AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0, file.length())
        } else {
            ctx.assets.openFd(path)
        }
    }

    /**
     * The type comes only from the URI's extension; an unknown extension gives null.
     */
    override fun getType(uri: Uri): String? =
        MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString()))

    /**
     * Only opening files is supported: queries return no cursor and writes change nothing.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0
}
