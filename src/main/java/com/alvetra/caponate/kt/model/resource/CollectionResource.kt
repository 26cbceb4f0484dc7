/*
 * Decodes a collection resource and, for an online one, brings its SQLite database into app
 * storage: first from a bundled preload when nothing is stored, then from the network unless the
 * connection is flagged very bad or a drive-hosted copy is already current. That database then
 * serves as a DataSource: one lazily opened read-write handle and one cached cursor over the data
 * table hold the current record, navigation moves that cursor, and writes run an UPDATE and reopen
 * the cursor at the same position. A version number stored per collection name decides whether a
 * drive copy is refreshed.
 */
package com.alvetra.caponate.kt.model.resource

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.util.Log

import com.alvetra.caponate.kt.CaponateApplication
import com.alvetra.caponate.kt.manager.ConfigManager
import com.alvetra.caponate.kt.model.BinaryReader
import com.alvetra.caponate.kt.model.interfaces.DataSource
import com.alvetra.caponate.kt.util.DataStoreUtil
import com.alvetra.caponate.kt.util.Util

import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.net.URL
import java.net.URLConnection
import java.net.URLEncoder
import java.util.HashMap
import com.google.android.gms.maps.model.LatLng

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class CollectionResource(binaryReader: BinaryReader) : Resource(binaryReader), DataSource {

    private val DEBUG_TAG: String = "CollectionResource"
    private val ID_COLUMN: String = "capoID"
    private val FIELD_NAME_COLUMN: String = "name"
    private val FIELD_TYPE_COLUMN: String = "type"
    var sqlSentence: String? = null
    private var fieldsTypes: HashMap<String, FieldType>? = null
    var orderBy: String = ""
    var url: String? = null
    var currentCursor: Cursor? = null
    var lastEditTime = 0.0
    var lastSelectedCapoID = -1
    var retainCount = 0
    var singleRowMode = false
    var datesetMode = false

    /**
     * Each constant's value is the number stored in the type column of the fields table.
     */
    enum class FieldType(val value: Int) {
        NUMBER(0), STRING(1), TEXT(2), IMAGE(3), LOCATION(4), DATE(5), REMOTE(6), DATESET(
            7
        ),
        AUDIO(8), VIDEO(9), REMOTE_AUDIO(10), REMOTE_VIDEO(11);

        companion object {
            /**
             * first throws NoSuchElementException when no constant carries the value, for example
             * 12.
             */
            fun fromInt(value: Int) = values().first { it.value == value }
        }
    }

    enum class SortType(val value: Int) {
        NONE(0), ASC(1), DESC(2), CLOSER(3), FAR(4), RANDOM(5);

        companion object {
            fun fromInt(value: Int) = values().first { it.value == value }
        }
    }

    init {
        decode(binaryReader)
    }

    fun decode(binaryReader: BinaryReader) {
        // Only an online collection reads a URL; otherwise url stays null and the whole block
        // below is skipped.
        if (isOnline)
            url = binaryReader.readString()

        if (url != null) {
            val parsedUrl = Util.replaceFieldsAndVariables(null, Util.parseUrl(url!!), true, false, true, null)

            var masterDBFile: File? = null
            Util.getDatabasePath("$name.db")?.let {
                masterDBFile = File(it)
            }

            // The download lands here first, so the stored database is replaced only by a complete
            // file.
            val tempCacheDB = File(
                CaponateApplication.getInstance()
                    .getApplicationContext().getCacheDir().getAbsolutePath() + "/" + name + ".db"
            )

            Log.d(DEBUG_TAG, "REMOTE COLLECTION MANAGEMENT STARTING... name: $name url: $parsedUrl")

            // The bundled preload is copied only when the database path is known and nothing is
            // stored there yet.
            if (masterDBFile != null && !(masterDBFile!!.exists())) {
                Log.d(
                    DEBUG_TAG,
                    "db not found in db space, checking assets folder for preload: assets/preload/$name.db"
                )
                // Any failure here, including a missing asset, is caught and logged, and decode
                // moves on to the download step.
                try {
                    val `in`: InputStream? = Util.getAssetsFile("preload/$name.db")

                    // Ensure that the directories are created.
                    val finalParent = masterDBFile?.parentFile
                    if (finalParent != null) {
                        finalParent.mkdirs()
                    }
                    masterDBFile?.createNewFile() // create final output

                    val output = FileOutputStream(masterDBFile)
                    val buffer = ByteArray(1024)
                    var length: Int
                    while (`in`!!.read(buffer).also { length = it } != -1) {
                        output.write(buffer, 0, length)
                    }
                    output.flush()
                    output.close()
                    `in`.close()

                    Log.d(DEBUG_TAG, "preload db sucessfully loaded into db space")
                } catch (e: Exception) {
                    e.printStackTrace()
                    Log.e(DEBUG_TAG, "error copying preload: assets/preload/$name.db")
                }
            } else {
                Log.d(DEBUG_TAG, "db found in db space")
            }

            // Checked after the preload, so a bundled copy is already in place when the download
            // is skipped.
            if (ConfigManager.veryBadInternetConnexion)
            {
                Log.d(
                    DEBUG_TAG,
                    "cancelling remote db download because ConfigManager isVeryBadInternetConnexion = " + ConfigManager.veryBadInternetConnexion
                )
                return
            }

            try {
                var remote_db_version = -1
                // The version check runs only for drive-hosted URLs with a stored database;
                // otherwise remote_db_version stays -1 and the file is downloaded every time.
                if (parsedUrl.contains("drive.appmaker.example")) {
                    if (masterDBFile != null && masterDBFile!!.exists()) {
                        Log.d(DEBUG_TAG, "cached drive db found, checking db cached version...")
                        remote_db_version = Util.getRemoteVersion(parsedUrl, 2000)

                        val cached_db_version =
                            getCachedVersion(CaponateApplication.getInstance().applicationContext)
                        // For example, cached 4 and remote 4 ends decode here, while cached 0
                        // (nothing stored yet) and remote 4 goes on to download.
                        if (cached_db_version >= remote_db_version) {
                            Log.d(
                                DEBUG_TAG,
                                "db cached version is equal or higher than remote version, cancelling download... cached_db: $cached_db_version remote_db: $remote_db_version"
                            )
                            return
                        }
                        Log.d(
                            DEBUG_TAG,
                            "db cached version is obsolete, continuing with download procedure... cached_db: $cached_db_version remote_db: $remote_db_version"
                        )
                    }
                }

                // URLs on the CMS host become a request to the collections endpoint with the whole
                // parsed URL encoded into its schema parameter; any other URL is fetched as it is.
                val sqliteURL: URL =
                    if (parsedUrl.startsWith("http://cms.appmaker.example")) URL("http://collections.appmaker.example/caponate/collections/index.php?sqlite=1&v=2&schema=" + URLEncoder.encode(
                        parsedUrl,
                        "UTF-8"
                    )) else URL(parsedUrl)
                val sqliteConnection: URLConnection = sqliteURL.openConnection()
                // Connect and read each give up after 2000 ms; the exception lands in the catch
                // below and the stored database stays as it was.
                sqliteConnection.setConnectTimeout(2000)
                sqliteConnection.setReadTimeout(2000)
                val input = BufferedInputStream(sqliteConnection.getInputStream())

                if (tempCacheDB.exists()) tempCacheDB.delete()
                tempCacheDB.createNewFile()

                Log.d(DEBUG_TAG, "starting download procedure...")

                val output = FileOutputStream(tempCacheDB)
                val data = ByteArray(1024)
                var count: Int
                input.use { output.use {
                    while (input.read(data).also { count = it } != -1) {
                        output.write(data, 0, count)
                    }
                    output.flush()
                } }

                Log.d(DEBUG_TAG, "db successfully downloaded")

                // The stored file is removed and the finished temp file moved into its place while
                // holding this instance's lock.
                synchronized(this)
                {
                    if (masterDBFile != null && masterDBFile!!.exists()) masterDBFile!!.delete()
                    if (!tempCacheDB.renameTo(masterDBFile)) {
                        println("error moving db from cache to db space")
                    }
                    Log.d(DEBUG_TAG, "db sucessfully moved from cache space to db space")
                }

                // A version is stored only when one was fetched above, so non-drive collections
                // never record one.
                if (remote_db_version != -1) {
                    storeCachedVersion(
                        CaponateApplication.getInstance().applicationContext,
                        remote_db_version
                    )
                }

                return
            } catch (e: Exception) {
                // A failed download is only logged; a database from an earlier run or the preload
                // stays in use.
                e.printStackTrace()
                Log.d(DEBUG_TAG, "error downloading db")
            }
        }
    }

    // The read blocks until the stored version (0 when none) is known.
    fun getCachedVersion(context: Context): Int {
        return runBlocking {
            // storeCachedVersion builds the same key; if the two ever differ, no stored version is
            // found and each check sees 0.
            val key = "CAPO_VERSION_" + Util.encode(name)
            DataStoreUtil.readInt(context, key, 0)
        }
    }

    fun storeCachedVersion(context: Context, version: Int) {
        // The write runs on its own coroutine and the method returns before it finishes, so a read
        // right after may still see the old version.
        CoroutineScope(Dispatchers.Default).launch {
            val key = "CAPO_VERSION_" + Util.encode(name)
            DataStoreUtil.storeInt(context, key, version)
        }
    }

    // The records live in the table "data" (one row a record, its id in capoID) and the field
    // types in the table "fields" (name, type) of the database that decode brought.
    private var database: SQLiteDatabase? = null

    /**
     * Opens the database once and keeps one cursor over all rows of data, placed on the first row;
     * until the database file exists it returns null and every reader falls back to its default.
     */
    private fun cursor(): Cursor? {
        currentCursor?.let { return it }
        val file = File(Util.getDatabasePath("$name.db"))
        if (!file.exists()) return null
        val db = database ?: SQLiteDatabase.openDatabase(file.path, null, SQLiteDatabase.OPEN_READWRITE).also { database = it }
        return db.rawQuery("SELECT * FROM data", null).also {
            it.moveToFirst()
            currentCursor = it
        }
    }

    // The current record's value of a field, or the default when there is no such field or record.
    private fun <T> field(fieldName: String, default: T, read: Cursor.(Int) -> T?): T {
        // A missing column, an empty table or a null read all give the default; for example
        // getIntForField on a column that data lacks returns 0.
        val cursor = cursor() ?: return default
        val column = cursor.getColumnIndex(fieldName)
        return if (column < 0 || cursor.isAfterLast) default else cursor.read(column) ?: default
    }

    override val count: Int
        get() = cursor()?.count ?: 0

    /**
     * Refuses to step off the last row, so the cursor stays on a record; with 3 rows at position 2
     * it returns false and stays put.
     */
    override fun moveToNext(): Boolean = cursor()?.let { !it.isLast && it.moveToNext() } ?: false

    /**
     * At the last row moveToNext fails and the cursor wraps to the first; on an empty table both
     * fail and false is returned.
     */
    override fun moveToNextCyclic(): Boolean = moveToNext() || cursor()?.moveToFirst() ?: false

    override fun moveToPrevious(): Boolean = cursor()?.let { !it.isFirst && it.moveToPrevious() } ?: false

    override fun moveToPreviousCyclic(): Boolean = moveToPrevious() || cursor()?.moveToLast() ?: false

    override fun getIntForField(fieldName: String): Int =
        field(fieldName, 0) { getInt(it) }

    override fun getFloatForField(fieldName: String): Float =
        field(fieldName, 0f) { getFloat(it) }

    override fun getStringForField(fieldName: String): String =
        field(fieldName, "") { getString(it) }

    // A location field holds "latitude,longitude".
    override fun getGoogleLatLngForField(fieldName: String): LatLng? {
        // For example "40.4, -3.7" gives LatLng(40.4, -3.7); an empty or malformed value gives
        // null.
        val parts = getStringForField(fieldName).split(",")
        val latitude = parts.getOrNull(0)?.trim()?.toDoubleOrNull() ?: return null
        val longitude = parts.getOrNull(1)?.trim()?.toDoubleOrNull() ?: return null
        return LatLng(latitude, longitude)
    }

    override val idForActualRecord: Int
        get() = getIntForField(ID_COLUMN)

    override fun addIntForField(actualRecord: Int, fieldName: String, sum: Int) {
        // The field name goes into the SQL text as a quoted identifier; only the amount and the id
        // are bound parameters.
        updateField(actualRecord, "\"$fieldName\" = \"$fieldName\" + ?", sum)
    }

    override fun setIntForField(actualRecord: Int, fieldName: String, value: Int) {
        updateField(actualRecord, "\"$fieldName\" = ?", value)
    }

    // The cursor is read again after the change and goes back to the record it was on.
    private fun updateField(actualRecord: Int, assignment: String, value: Int) {
        // Without a database nothing is written; the position is saved because the cursor is
        // reopened after the UPDATE so reads see the new value.
        val position = cursor()?.position ?: return
        database!!.execSQL("UPDATE data SET $assignment WHERE $ID_COLUMN = ?", arrayOf<Any>(value, actualRecord))
        currentCursor!!.close()
        currentCursor = null
        cursor()?.moveToPosition(position)
    }

    override fun goToStart() {
        cursor()?.moveToFirst()
    }

    /**
     * Scans from the first row; with ids 5, 7, 9, goToId(9) ends on position 2, while goToId(4)
     * finds nothing and returns the cursor to where it was.
     */
    override fun goToId(nextId: Int) {
        val cursor = cursor() ?: return
        val position = cursor.position
        cursor.moveToFirst()
        while (!cursor.isAfterLast) {
            if (getIntForField(ID_COLUMN) == nextId) return
            cursor.moveToNext()
        }
        cursor.moveToPosition(position)
    }

    override fun getSumForField(fieldName: String): Float {
        if (cursor() == null) return 0f
        // Sums the column over every row of data, not just the current record; 0 when the database
        // file is absent.
        return database!!.rawQuery("SELECT SUM(\"$fieldName\") FROM data", null).use {
            if (it.moveToFirst()) it.getFloat(0) else 0f
        }
    }

    override fun getFieldsTypes(): HashMap<String, FieldType> {
        // Only a map read from the fields table is cached; the empty map returned while the file
        // is missing is not, so a later call tries again.
        fieldsTypes?.let { return it }
        val types = HashMap<String, FieldType>()
        if (cursor() == null) return types
        database!!.rawQuery("SELECT $FIELD_NAME_COLUMN, $FIELD_TYPE_COLUMN FROM fields", null).use {
            while (it.moveToNext()) types[it.getString(0)] = FieldType.fromInt(it.getInt(1))
        }
        fieldsTypes = types
        return types
    }
}
