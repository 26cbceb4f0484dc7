/*
 * Exercises SQLite-backed CollectionResource: loading through a section, downloading a newer
 * remote copy from a local HTTP server, and walking, summing and updating records. collection()
 * decodes a single resource named places into ResourceManager and looks it up by that name.
 */
package com.alvetra.caponate.kt

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.alvetra.caponate.kt.manager.ResourceManager
import com.alvetra.caponate.kt.model.resource.CollectionResource
import com.alvetra.caponate.kt.util.DataStoreUtil
import com.alvetra.caponate.kt.util.Util
import com.google.android.gms.maps.model.LatLng
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CollectionsTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val ctx: Context = ApplicationProvider.getApplicationContext()
    /**
     * ServerSocket(0) takes a free port and closes it at once, so nothing listens there and any
     * download from this URL fails; the tests expect the places records to be found without it.
     */
    private val closedUrl = "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/places.db"

    @Before
    fun reset() {
        Def.resetApp()
    }

    private fun collection(url: String): CollectionResource {
        // One resource of kind byte 7 with the name places and the given URL.
        ResourceManager.decode(Def().s(1).b(7, 1, 0).str("places", url).reader())
        return ResourceManager.getCollectionResourceByName("places")!!
    }

    @Test
    fun preloadedCollectionFeedsTheSectionsDatabaseText() {
        val d = Def().header(resources = 2).textResource("place").b(7, 1, 0).str("places", closedUrl)
        // Section info binds collection index 1, the places resource; its second text takes source
        // 1 with the field name, and the wait below expects the first record's name, Old harbour.
        d.b(0).s(0).noTriggersNoFirebase().s(0, 0, 1).section(1, "info", collection = 1).vertical(2).text(0, "place").text(1, "name")
        d.load()
        ActivityScenario.launch(MainActivity::class.java)
        compose.waitUntil(20_000) { compose.onAllNodesWithText("Old harbour").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun driveCollectionIsDownloadedOnceItsVersionIsNewer() {
        val remote = File(ctx.cacheDir, "remote.db")
        SQLiteDatabase.openOrCreateDatabase(remote, null).use {
            it.execSQL("CREATE TABLE data (capoID INTEGER PRIMARY KEY, name TEXT)")
            it.execSQL("INSERT INTO data VALUES (1, 'Remote pier')")
        }
        val requests = ArrayList<String>()
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // Records each path; a version query answers 3, and any other path returns the remote
        // database bytes.
        server.createContext("/drive.appmaker.example/") { ex ->
            requests.add(ex.requestURI.path)
            val body = if (ex.requestURI.path.contains("getVersionByHash")) "3".toByteArray() else remote.readBytes()
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            val url = "http://127.0.0.1:${server.address.port}/drive.appmaker.example/abc"
            assertEquals("Remote pier", collection(url).getStringForField("name"))
            val stored = runBlocking {
                var version = 0
                // The version is stored asynchronously, so this polls up to 50 times at 100 ms,
                // about five seconds, until it reads 3.
                repeat(50) { if (version != 3) { Thread.sleep(100); version = DataStoreUtil.readInt(ctx, "CAPO_VERSION_places", 0) } }
                version
            }
            assertEquals(3, stored)

            Def.resetApp()
            collection(url)
            // After the reset the version is queried again, making two getVersionByHash calls, but
            // the stored 3 matches the remote 3, so the file itself is fetched only once.
            assertEquals(1, requests.count { it == "/drive.appmaker.example/abc" })
            assertEquals(2, requests.count { it.contains("getVersionByHash") })
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun recordsAreWalkedSummedAndReplacedIntoTexts() {
        val places = collection(closedUrl)
        assertEquals(3, places.count)
        assertEquals("Old harbour", places.getStringForField("name"))
        // At the first record moveToPrevious fails, while the cyclic form wraps to the last,
        // Lighthouse; at the end moveToNext fails and the cyclic form wraps back to the first.
        assertFalse(places.moveToPrevious())
        assertTrue(places.moveToPreviousCyclic())
        assertEquals("Lighthouse", places.getStringForField("name"))
        assertFalse(places.moveToNext())
        assertTrue(places.moveToNextCyclic())
        assertTrue(places.moveToNext())
        assertEquals(2, places.idForActualRecord)

        places.goToId(3)
        assertEquals("Lighthouse", places.getStringForField("name"))
        assertEquals(15f, places.getSumForField("visits"), 0f)
        // Adds 2 to record 3's visits, taking it from 7 to 9; the sum of 15 read before counts the
        // old 7.
        places.addIntForField(3, "visits", 2)
        assertEquals(9, places.getIntForField("visits"))
        assertEquals(3, places.idForActualRecord)
        places.goToId(99)
        assertEquals(3, places.idForActualRecord)
        assertEquals(LatLng(43.38, -8.41), places.getGoogleLatLngForField("location"))
        assertEquals(CollectionResource.FieldType.LOCATION, places.getFieldsTypes()["location"])

        assertEquals("Lighthouse", Util.getStringValueFromDatabase(places, "name"))
        // Parenthesised names are fields and braces are variables; (unknown), matching no field,
        // is expected to stay as written.
        assertEquals(
            "Lighthouse (9 visits), lang en, (unknown)",
            Util.replaceFieldsAndVariables(places, "(name) ((visits) visits), lang {lang}, (unknown)", false, false, true, null))
    }
}
