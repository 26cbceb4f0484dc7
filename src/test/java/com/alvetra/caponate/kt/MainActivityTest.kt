/*
 * Smoke test: launches MainActivity on the definition it ships with and waits up to 20 seconds for
 * the sample welcome text.
 */
package com.alvetra.caponate.kt

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun startShowsTheSampleStartSection() {
        compose.waitUntil(20_000) {
            compose.onAllNodesWithText("Welcome to the Caponate sample app").fetchSemanticsNodes().isNotEmpty()
        }
    }
}
