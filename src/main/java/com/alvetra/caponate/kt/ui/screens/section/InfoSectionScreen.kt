/*
 * Renders an InfoSection inside the shared SectionScreen wrapper by handing its main container to
 * ElementComposableFactory, which gets the view model's onClickAction as its click handler.
 */
package com.alvetra.caponate.kt.ui.screens.section

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import com.alvetra.caponate.kt.model.section.InfoSection
import com.alvetra.caponate.kt.ui.element.ElementComposableFactory

@Composable
fun InfoSectionScreen(section: InfoSection, model: InfoSectionScreenViewModel = viewModel(), modifier: Modifier = Modifier) {
    SectionScreen(section, model, modifier) {
        val mainContainer = section.mainContainer

        // Applies the padding that SectionScreen passes to its content lambda, then stacks the
        // element tree from the top-start corner.
        Column(
            modifier = Modifier.padding(it),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            ElementComposableFactory(mainContainer, model::onClickAction)
        }
    }
}
