/*
 * Checks ConfigManager.init against a JDK HTTP server on 127.0.0.1. A served config is applied and
 * stored, and a dead server falls back to the stored config, then the bundled one. A config
 * without backends triggers one retry, and a disabled config shows its reason instead of the start
 * section. stop shuts the server down after each test.
 */
package com.alvetra.caponate.kt

import android.content.Context
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.alvetra.caponate.kt.manager.ConfigManager
import com.alvetra.caponate.kt.model.ad.AdManager
import com.alvetra.caponate.kt.util.DataStoreUtil
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.ServerSocket
import kotlin.math.abs
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConfigManagerTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val ctx: Context = ApplicationProvider.getApplicationContext()
    /**
     * Paths in the order the server answered them, read by the retry test.
     */
    private val requests = ArrayList<String>()
    private var server: HttpServer? = null

    /** Serves each file on 127.0.0.1 and gives the URL of app.cfg; the JDK server adds the Date header. */
    private fun serve(vararg files: Pair<String, String>): String {
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        for ((path, body) in files) {
            s.createContext("/$path") { ex ->
                requests.add(path)
                val bytes = body.toByteArray()
                ex.sendResponseHeaders(200, bytes.size.toLong())
                ex.responseBody.use { it.write(bytes) }
            }
        }
        s.start()
        server = s
        return "http://127.0.0.1:${s.address.port}/app.cfg"
    }

    /**
     * JSON config whose disabled flag, backends block and OneSignal app id vary per test; adConfig
     * enables ads with idAd 9.
     */
    private fun config(disabled: Boolean = false, backends: Boolean = true, appId: String = "os-1") =
        """{"general":{"idUser":5,"disabled":$disabled,"disabledReason":"Closed for winter"},""" +
            (if (backends) """"backends":{"oneSignal":{"appID":"$appId"}},""" else "") +
            """"adConfig":{"idAd":9,"adSupported":{"android":true}}}"""

    @Before
    fun reset() {
        // Empties the managers and clears ConfigManager.appUpdatedDone, so nothing from an earlier
        // test carries over.
        Def.resetApp()
    }

    @After
    fun stop() {
        server?.stop(0)
    }

    @Test
    fun downloadedConfigIsAppliedAndStored() {
        val url = serve("app.cfg" to config())
        runBlocking { ConfigManager.init(ctx, url) }

        assertEquals("os-1", ConfigManager.oneSignalAppID)
        assertTrue(ConfigManager.oneSignalDataValid)
        assertTrue(AdManager.adsEnabled)
        assertEquals(9, ConfigManager.idAd)
        // serverDate is expected to come from the response's Date header, so it lies within a
        // minute of the local clock.
        assertTrue(abs(ConfigManager.serverDate - System.currentTimeMillis()) < 60_000)
        // The raw downloaded text is expected under the AppConfig key.
        assertEquals(config(), runBlocking { DataStoreUtil.readString(ctx, "AppConfig", "") })
    }

    @Test
    fun serverDownFallsBackToTheStoredThenTheBundledConfig() {
        // A port freed right after binding, so requests to it fail.
        val down = "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/app.cfg"
        // Set beforehand so the test can tell which fallback resets it.
        ConfigManager.sectionAdSwitch = true
        runBlocking {
            DataStoreUtil.storeString(ctx, "AppConfig", config(appId = "stored"))
            ConfigManager.init(ctx, down)
            assertEquals("stored", ConfigManager.oneSignalAppID)
            assertTrue(ConfigManager.sectionAdSwitch)

            // With the stored config emptied, only the bundled one remains.
            DataStoreUtil.storeString(ctx, "AppConfig", "")
            ConfigManager.init(ctx, down)
            // only the bundled config/config.cfg turns the section ad switch and ads off
            assertFalse(ConfigManager.sectionAdSwitch)
            assertFalse(AdManager.adsEnabled)
        }
    }

    @Test
    fun configWithoutBackendsRetriesOnceAgainstTheUpdatedConfig() {
        val url = serve("app.cfg" to config(backends = false), "app_updated.cfg" to config(backends = false))
        runBlocking { ConfigManager.init(ctx, url) }
        // Both configs lack backends, yet only one retry to app_updated.cfg follows.
        assertEquals(listOf("app.cfg", "app_updated.cfg"), requests)
    }

    @Test
    fun disabledAppShowsItsMessage() {
        val url = serve("app.cfg" to config(disabled = true))
        // The header points the config URL at the local server, which serves a disabled config.
        val d = Def().header(url, resources = 1).textResource("welcome").b(0).s(0).noTriggersNoFirebase()
        d.s(0, 0, 1).section(1, "info").vertical(1).text(0, "welcome")
        d.load()
        ActivityScenario.launch(MainActivity::class.java)
        compose.waitUntil(20_000) { compose.onAllNodesWithText("Closed for winter").fetchSemanticsNodes().isNotEmpty() }
        assertTrue(compose.onAllNodesWithText("Welcome to the Caponate sample app").fetchSemanticsNodes().isEmpty())
    }
}
