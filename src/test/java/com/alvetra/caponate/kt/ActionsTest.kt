/*
 * Drives section navigation and scripted actions in a Robolectric MainActivity. load writes a
 * three-section definition through Def. Taps on options, a bar text and element actions move
 * between sections, and the SectionManager stack is checked after each step. The second test calls
 * ActionManager directly with bad targets and scripts and expects the stack untouched.
 */
package com.alvetra.caponate.kt

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.alvetra.caponate.kt.manager.ActionManager
import com.alvetra.caponate.kt.manager.SectionManager
import com.alvetra.caponate.kt.model.action.Action
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ActionsTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /** Start (a menu), Second (an info section with the bar "nav"), Third (an info section with a script and a back). */
    private fun load(script: String) {
        val d = Def().header(resources = 3).textResource("welcome").textResource("home").textResource("open_menu")
        // One bar, nav, whose open_menu text opens Third; Second lists it as its bottom bar.
        d.b(0).s(1).bar("nav", "open_menu", "section" to "Third").noTriggersNoFirebase()
        // The last short is the section count, 3, matching the section calls below.
        d.s(0, 0, 3)
        d.section(0, "Start", menu = 0).b(0, 0, 0, 20, 80).b(2).option("To second", "section", "1").option("Quit", "back", "")
        d.section(1, "Second", bottom = listOf("nav")).vertical(1).text(0, "welcome")
        // Third's first text runs the given script through the function word, and its second text
        // goes back.
        d.section(1, "Third").vertical(2).text(0, "home", "function" to script).text(0, "welcome", "back" to "")
        d.load()
    }

    private fun current() = SectionManager.currentSection?.name

    @Test
    fun tapsOpenSectionsRunScriptsAndGoBack() {
        load("section(\"Start\"); section('Third')")
        lateinit var activity: MainActivity
        ActivityScenario.launch(MainActivity::class.java).onActivity { activity = it }
        // Waits up to 20 seconds for the Start menu to render before tapping.
        compose.waitUntil(20_000) { compose.onAllNodesWithText("To second").fetchSemanticsNodes().isNotEmpty() }

        compose.onNodeWithText("To second").performClick()
        compose.waitForIdle()
        assertEquals("Second", current())
        compose.onNodeWithText("Open the menu").performClick()
        compose.waitForIdle()
        assertEquals("Third", current())
        // section("Start") drops Second and Third from the stack, section('Third') pushes Third again
        compose.onNodeWithText("Home").performClick()
        compose.waitForIdle()
        assertEquals(listOf("Start", "Third"), SectionManager.sectionStack.map { it.name })
        compose.onNodeWithText("Welcome to the Caponate sample app").performClick()
        compose.waitForIdle()
        assertEquals("Start", current())
        // Quitting from Start, the last section on the stack, is expected to empty the sections
        // and finish the activity.
        compose.onNodeWithText("Quit").performClick()
        compose.waitForIdle()
        assertTrue(SectionManager.sections.isEmpty())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun unknownTargetsAndMalformedScriptsChangeNothing() {
        load("section(\"Start\"")
        // Opened without an activity; the stack is then Start then Third, which the final
        // assertions expect to survive every call below.
        SectionManager.openSection(2)
        // An unknown section name, an unknown word, a script with an unclosed call and two calls
        // without a separator.
        ActionManager.handleAction(Action(arrayOf("section", "\"Nowhere\""), null))
        ActionManager.handleAction(Action(arrayOf("teleport", "1"), null))
        ActionManager.handleAction(Action(arrayOf("function", "\"back(\""), null))
        ActionManager.handleAction(Action(arrayOf("function", "\"section(1) back()\""), null))
        assertEquals("Third", current())
        assertEquals(listOf("Start", "Third"), SectionManager.sectionStack.map { it.name })
    }
}
