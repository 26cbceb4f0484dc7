/*
 * Renders sections in MainActivity with Robolectric's native graphics and checks what appears: the
 * info section's bars, images and line, every menu layout's options, and the image map's route
 * steps. Drawing checks count pixels of an exact colour in a capture of the root.
 */
package com.alvetra.caponate.kt

import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.assertIsDisplayed
import androidx.test.core.app.ActivityScenario
import com.alvetra.caponate.kt.manager.SectionManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SectionScreensTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Launches the activity and waits up to 20 seconds for the given text.
     */
    private fun start(text: String) {
        ActivityScenario.launch(MainActivity::class.java)
        compose.waitUntil(20_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
    }

    private fun pixelsOf(color: Int): Int {
        // Copying to ARGB_8888 gives getPixels packed ARGB ints that compare directly with
        // Def.DARK and Def.RED.
        val bitmap = compose.onRoot().captureToImage().asAndroidBitmap().copy(Bitmap.Config.ARGB_8888, false)
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        // Only exact matches count, so anti-aliased edge pixels are left out.
        return pixels.count { it == color }
    }

    @Test
    fun infoSectionShowsHeaderBarsBackgroundAndElements() {
        // Four resources, so header = 3 below picks the logo image.
        val d = Def().header(resources = 4).textResource("welcome").textResource("home").textResource("open_menu")
            .imageResource("logo", "logo.png")
        // Two bars: top shows home and bottom shows open_menu, rendered as Home and Open the menu.
        d.b(0).s(2).bar("top", "home").bar("bottom", "open_menu").noTriggersNoFirebase()
        d.s(0, 0, 1).section(1, "info", header = 3, top = listOf("top"), bottom = listOf("bottom"), background = "logo")
            .vertical(3).text(0, "welcome").image("logo").line(1)
        d.load()
        start("Welcome to the Caponate sample app")

        compose.onNodeWithText("Home").assertIsDisplayed()
        compose.onNodeWithText("Open the menu").assertIsDisplayed()
        // header, background and image element
        assertEquals(3, compose.onAllNodesWithContentDescription("").fetchSemanticsNodes().size)
        // the line, in the section's line colour
        assertTrue(pixelsOf(Def.RED) > 100)
    }

    @Test
    fun eachMenuLayoutShowsItsOptions() {
        // No resources and three menu sections, one per layout byte 0, 1 and 2, each option using
        // the noop word.
        val d = Def().header(resources = 0).b(0).s(0).noTriggersNoFirebase().s(0, 0, 3)
        d.section(0, "basic", menu = 0).b(0, 0, 0, 20, 80).b(2).option("Alpha", "noop", "").option("Beta", "noop", "")
        d.section(0, "list", menu = 1).b(0, 0, 0, 0, 0, 1).b(1).option("Gamma", "noop", "")
        d.section(0, "horizontal", menu = 2).b(0, 0, 0, 50, 30, 40).b(2).option("Delta", "noop", "").option("Epsilon", "noop", "")
        d.load()
        start("Alpha")

        compose.onNodeWithText("Beta").assertIsDisplayed()
        // Opens the section by index on the UI thread once the composition is idle.
        compose.runOnIdle { SectionManager.openSection(1) }
        compose.onNodeWithText("Gamma").assertIsDisplayed()
        compose.runOnIdle { SectionManager.openSection(2) }
        compose.onNodeWithText("Delta").assertIsDisplayed()
        compose.onNodeWithText("Epsilon").assertIsDisplayed()
    }

    @Test
    fun imageMapDrawsItsRouteSteps() {
        val d = Def().header(resources = 1).imageResource("logo", "logo.png").b(0).s(0).noTriggersNoFirebase()
        // one route (red line) with a solid red step and an outlined dark step
        d.s(0, 0, 1).section(2, "map").s(0, 100).b(1).b(1, 3).b(2)
            .s(60, 200, 12).b(1, 1, 2)
            .s(160, 200, 12).b(3, 0, 4)
        d.load()
        ActivityScenario.launch(MainActivity::class.java)
        // Waits until an image node, with an empty content description, renders.
        compose.waitUntil(20_000) { compose.onAllNodesWithContentDescription("").fetchSemanticsNodes().isNotEmpty() }
        compose.waitForIdle()

        // Red is expected from the route line and solid step, and dark from the outlined step; the
        // thresholds only require some of each.
        assertTrue(pixelsOf(Def.RED) > 100)
        assertTrue(pixelsOf(Def.DARK) > 20)
    }
}
