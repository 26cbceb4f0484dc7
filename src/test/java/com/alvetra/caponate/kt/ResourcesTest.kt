/*
 * Decodes hand-written resource lists through ResourceManager and checks text, font, image, video
 * and cached text resources, including content URIs served to other apps. decode writes the
 * resource count as a short, lets the lambda append the resources on a Def, and feeds the bytes to
 * ResourceManager.decode.
 */
package com.alvetra.caponate.kt

import android.content.Context
import android.graphics.BitmapFactory
import androidx.test.core.app.ApplicationProvider
import com.alvetra.caponate.kt.manager.ResourceManager
import com.alvetra.caponate.kt.model.resource.VideoResource
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ResourcesTest {
    private val ctx: Context = ApplicationProvider.getApplicationContext()

    @Before
    fun reset() {
        Def.resetApp()
    }

    private fun decode(count: Int, resources: Def.() -> Unit) = ResourceManager.decode(Def().s(count).apply(resources).reader())

    @Test
    fun textsComeFromTheSampleTextFileAndFontsGiveTheirSize() {
        // A text resource and a font of kind byte 3 with size 24; the font sits at index 1, which
        // getFontResource reads.
        decode(2) { textResource("welcome").b(3, 0).str("big", "big.ttf").s(24) }
        assertEquals("Welcome to the Caponate sample app", ResourceManager.getTextResource("welcome")!!.getString())
        assertEquals(24, ResourceManager.getFontResource(1)!!.size)
        assertNull(ResourceManager.getTextResource("missing"))
        assertNull(ResourceManager.getCollectionResourceByName("missing"))
    }

    @Test
    fun imagesScaleToAWidthKeepingTheirAspect() {
        decode(1) { imageResource("logo", "logo.png") }
        val image = ResourceManager.getImageResourceByName("logo")!!
        // Asking for width 32 yields height 16, keeping the 2:1 aspect of logo.png, which the
        // shared copy below shows as 64 by 32.
        val bitmap = image.getBitmapOfWidth(32)!!
        assertEquals(32 to 16, bitmap.width to bitmap.height)
        // Giving both sizes ignores the aspect.
        val forced = image.getBitmapOfWidthAndHeight(10, 10)!!
        assertEquals(10 to 10, forced.width to forced.height)
        assertNull(ResourceManager.getImageResourceByName("missing"))
    }

    @Test
    fun contentUrisOpenDownloadedCopiesAndAssets() {
        val png = ctx.assets.open("logo.png").readBytes()
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/photo") { ex ->
            ex.sendResponseHeaders(200, png.size.toLong())
            ex.responseBody.use { it.write(png) }
        }
        server.start()
        try {
            decode(3) {
                // An online image fetched from the local server, which serves the same logo.png
                // bytes.
                imageResource("photo", "http://127.0.0.1:${server.address.port}/photo", online = true)
                imageResource("logo", "logo.png")
                // Kind byte 10 declares the video resource clip.
                b(10, 0).str("clip", "clip.mp4")
            }
            val shared = ResourceManager.getImageResourceByName("photo")!!.getUriToImage(ctx)!!
            // The downloaded image is exposed through the app's content authority under its
            // resource name with a .png ending.
            assertEquals("content://com.alvetra.caponate.kt/photo.png", shared.toString())
            val copy = BitmapFactory.decodeStream(ctx.contentResolver.openInputStream(shared))
            assertEquals(64 to 32, copy.width to copy.height)

            val asset = ResourceManager.getImageResourceByName("logo")!!.getUriToImage(ctx)!!
            // The bundled asset is expected back byte for byte through the content resolver.
            assertTrue(png.contentEquals(ctx.contentResolver.openInputStream(asset)!!.readBytes()))

            val video = ResourceManager.getResourceByName("clip") as VideoResource
            assertEquals("content://com.alvetra.caponate.kt/clip.mp4", video.getUriToVideo(ctx).toString())
            assertEquals(".3gp", video.getExtension())
            val online = VideoResource("https://media.example/clip.mp4")
            // A URL video keeps its address as its URI.
            assertEquals("https://media.example/clip.mp4", online.getUriToVideo(ctx).toString())
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun cachedTextsAndTheirVersionsRoundTrip() {
        // The extra 1 after the kind byte, as in imageResource's online form, marks this text as
        // cached online.
        decode(1) { b(1, 1, 0).str("news/today") }
        val text = ResourceManager.getTextResource("news/today")!!
        text.storeTextInCache("Fresh news")
        assertTrue(text.isCachedTextOnline)
        assertEquals("Fresh news", text.readTextFromCache())
        runBlocking {
            // The version goes through DataStore, hence the coroutine.
            text.storeCachedTextVersion(ctx, 4)
            assertEquals(4, text.getCachedTextVersion(ctx))
        }
    }
}
