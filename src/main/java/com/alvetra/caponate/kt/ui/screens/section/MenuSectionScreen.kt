/*
 * Renders a MenuSection inside the shared SectionScreen wrapper by choosing the composable that
 * matches its concrete kind. Every branch receives the section, the view model's onClickAction and
 * the padding that SectionScreen supplies.
 */
package com.alvetra.caponate.kt.ui.screens.section

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import com.alvetra.caponate.kt.model.section.menu.BasicMenuSection
import com.alvetra.caponate.kt.model.section.menu.HorizontalMenuSection
import com.alvetra.caponate.kt.model.section.menu.ListMenuSection
import com.alvetra.caponate.kt.model.section.menu.MenuSection

@Composable
fun MenuSectionScreen(section: MenuSection, model: MenuSectionScreenViewModel = viewModel(), modifier: Modifier = Modifier) {
    SectionScreen(section, model, modifier) {
        // The fully qualified calls are needed because the menu composables have the same simple
        // names as the imported model classes.
        when (section) {
            is BasicMenuSection -> com.alvetra.caponate.kt.ui.screens.section.menu.BasicMenuSection(section, model::onClickAction, Modifier.padding(it))
            is HorizontalMenuSection -> com.alvetra.caponate.kt.ui.screens.section.menu.HorizontalMenuSection(section, model::onClickAction, Modifier.padding(it))
            is ListMenuSection -> com.alvetra.caponate.kt.ui.screens.section.menu.ListMenuSection(section, model::onClickAction, Modifier.padding(it))
        }
    }
}
