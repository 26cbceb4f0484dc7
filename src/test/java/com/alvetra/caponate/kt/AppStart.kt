/*
 * Manual check that launches MainActivity, prints every text node on screen and saves a PNG of the
 * root for a visual look.
 */
package com.alvetra.caponate.kt

import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.hasText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start: `mvn -B test -Dtest=AppStart` opens MainActivity on the shipped sample app, prints
 * the texts on screen and writes target/screenshots/start.png. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        // An empty substring matches any node carrying text, so this waits up to 20 seconds for
        // the first text to render.
        compose.waitUntil(20_000) { compose.onAllNodes(hasText("", substring = true)).fetchSemanticsNodes().isNotEmpty() }
        compose.waitForIdle()
        compose.onAllNodes(hasText("", substring = true)).fetchSemanticsNodes().forEach {
            println("ON SCREEN: " + it.config.getOrNull(SemanticsProperties.Text)?.joinToString())
        }
        // Creates target/screenshots when missing; the path is relative to the working directory
        // of the test run.
        val out = File("target/screenshots/start.png").apply { parentFile.mkdirs() }
        // PNG is lossless, so the quality argument of 100 has no effect.
        out.outputStream().use { compose.onRoot().captureToImage().asAndroidBitmap().compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("SCREENSHOT " + out.absolutePath)
    }
}
