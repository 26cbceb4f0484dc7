/*
 * Starts the app: the activity loads the app definition once per process on an IO coroutine,
 * checks the stored disabled flag, then shows the current section in Compose. Two state flows
 * carry the loading outcome to AppScreen, which recomposes when either changes or when
 * SectionManager moves to another section id. Location tracking follows the activity's start and
 * stop.
 */
package com.alvetra.caponate.kt

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.lifecycle.lifecycleScope
import com.alvetra.caponate.kt.manager.SectionManager
import com.alvetra.caponate.kt.model.App
import com.alvetra.caponate.kt.ui.screens.section.SectionComposableFactory
import com.alvetra.caponate.kt.util.location.LocManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference

class MainActivity : ComponentActivity() {
    private val loaded = MutableStateFlow(false)
    private val disabledMessage = MutableStateFlow<String?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Held weakly so that App.clean can finish this activity without keeping a destroyed one
        // alive.
        App.activity = WeakReference(this)
        lifecycleScope.launch(Dispatchers.IO) {
            // Sections already exist when the activity is recreated in the same process, so
            // decoding is skipped.
            if (!App.isLoaded()) {
                App.load(applicationContext)
            }
            if (App.isDisabled(applicationContext)) {
                disabledMessage.value = App.getDisabledMessage(applicationContext)
            }
            // Set after the disabled message, so a disabled app never shows a section first.
            loaded.value = true
        }
        setContent {
            MaterialTheme {
                AppScreen(loaded, disabledMessage)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        LocManager.init()
    }

    override fun onStop() {
        LocManager.stop()
        super.onStop()
    }
}

/**
 * The current section, followed through SectionManager.currentSectionId; a disabled app shows its
 * message instead.
 */
@Composable
fun AppScreen(loaded: StateFlow<Boolean>, disabledMessage: StateFlow<String?>) {
    val ready by loaded.collectAsState()
    val message by disabledMessage.collectAsState()
    val sectionId by SectionManager.currentSectionId.collectAsState()
    // When neither holds, or the id has no section, nothing is drawn.
    when {
        message != null -> Text(message!!)
        ready -> SectionManager.sections.getOrNull(sectionId)?.let { SectionComposableFactory(it) }
    }
}
