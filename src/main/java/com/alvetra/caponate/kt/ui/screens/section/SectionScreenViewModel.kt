package com.alvetra.caponate.kt.ui.screens.section

import androidx.lifecycle.ViewModel
import com.alvetra.caponate.kt.manager.ActionManager
import com.alvetra.caponate.kt.model.action.Action

/**
 * Screens hand over what was tapped; an Action goes to ActionManager.
 */
open class SectionScreenViewModel : ViewModel() {
    fun onClickAction(action: Any?) {
        if (action is Action) {
            ActionManager.handleAction(action)
        }
    }
}
