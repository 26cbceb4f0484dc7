/*
 * Picks the screen composable for a Section by checking its runtime type, and passes the caller's
 * modifier through unchanged so that the caller controls the section's layout.
 */
package com.alvetra.caponate.kt.ui.screens.section

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.alvetra.caponate.kt.model.section.ImageMapSection
import com.alvetra.caponate.kt.model.section.InfoSection
import com.alvetra.caponate.kt.model.section.Section
import com.alvetra.caponate.kt.model.section.menu.MenuSection

@Composable
fun SectionComposableFactory(
    section: Section,
    modifier: Modifier = Modifier
) {
    // A section that is none of these three types matches no branch, so nothing is drawn for it.
    when (section) {
        is InfoSection -> InfoSectionScreen(section, modifier = modifier)
        is MenuSection -> MenuSectionScreen(section, modifier = modifier)
        is ImageMapSection -> {
            ImageMapSectionScreen(section, modifier = modifier)
        }
    }
}
