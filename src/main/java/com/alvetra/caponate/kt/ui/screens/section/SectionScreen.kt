/*
 * Renders one section as a Scaffold whose top area holds the optional header and the top bars and
 * whose bottom area holds the bottom bars. Actions clicked in any bar go to the view model's
 * onClickAction. The body layers an optional background image under the caller's content inside a
 * padded Box.
 */
package com.alvetra.caponate.kt.ui.screens.section

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.alvetra.caponate.kt.model.action.Action
import com.alvetra.caponate.kt.model.element.ImageElement
import com.alvetra.caponate.kt.model.section.Section
import com.alvetra.caponate.kt.ui.element.BarComposable
import com.alvetra.caponate.kt.ui.element.ImageComposable
import com.alvetra.caponate.kt.ui.header.HeaderComposable

@Composable
fun SectionScreen(
    section: Section,
    viewModel: SectionScreenViewModel,
    modifier: Modifier = Modifier,
    content: @Composable (PaddingValues) -> Unit
){
    // With enabled set to false, this handler does not intercept back presses, so they still reach
    // outer handlers.
    BackHandler(enabled = false) {  }
    // Falls back to Color.Unspecified when the section has no shading or the shading has no color.
    val backgroundColor: Color = section.backgroundShading?.color?.let {
        Color(it)
    } ?: Color.Unspecified
    Scaffold(
        modifier = modifier,
        topBar = { SectionTopContent(section, { viewModel.onClickAction(it) }) },
        bottomBar = { SectionBottomContent(section, { viewModel.onClickAction(it) }) },
        containerColor = backgroundColor,
    ) { contentPadding ->
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(contentPadding),
            contentAlignment = Alignment.TopStart
        ) {
            // Background Image
            if (section.imageElements.isNotEmpty()) {
                // Only the first image element is drawn and any others are ignored. It is placed
                // before the content in the Box, so the content draws on top of it.
                BackgroundImage(section.imageElements[0])
            }
            // Content
            content(PaddingValues(0.dp))
        }
    }
}

@Composable
fun SectionBottomContent(section: Section, onClickAction: (Action) -> Unit, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Bottom bars stack top to bottom in list order, and an empty list leaves the bottom area
        // empty.
        for (element in section.bottomBars) {
            BarComposable(element, onClickAction)
        }
    }
}

@Composable
fun SectionTopContent(section: Section, onClickAction: (Action) -> Unit, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The header sits above all top bars and is skipped when it is null.
        section.header?.let { HeaderComposable(it) }
        for (element in section.topBars) {
            BarComposable(element, onClickAction)
        }
    }
}

@Composable
fun BackgroundImage(imageElement: ImageElement, modifier: Modifier = Modifier){
    // The click handler is a no-op, so tapping the background triggers no action.
    ImageComposable(imageElement, {}, modifier)
}
