/*
 * Renders an image-map section as a scrollable canvas inside the shared SectionScreen scaffold.
 * The section's image, loaded from app assets, and its routes are layered in one Box. That Box
 * sits in a Column that scrolls vertically and a Row that scrolls horizontally, each capped at
 * twice the screen's size in that direction.
 */
package com.alvetra.caponate.kt.ui.screens.section

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import com.alvetra.caponate.kt.AppContainer
import com.alvetra.caponate.kt.model.resource.ImageResource
import com.alvetra.caponate.kt.model.section.ImageMapSection
import com.alvetra.caponate.kt.ui.screens.section.imagemap.RouteComposable

@Composable
fun ImageMapSectionScreen(
    section: ImageMapSection,
    model: ImageMapSectionScreenViewModel = viewModel(),
    modifier: Modifier = Modifier
) {
    SectionScreen(section, model, modifier) { paddingValues ->
        val screenWidth = LocalConfiguration.current.screenWidthDp.dp
        val screenHeight = LocalConfiguration.current.screenHeightDp.dp

        Column(
            modifier = Modifier
                .padding(paddingValues)
                .verticalScroll(rememberScrollState())
                .fillMaxWidth()
                .heightIn(max = screenHeight*2f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier
                    .horizontalScroll(rememberScrollState())
                    .widthIn(max = screenWidth*2f),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.TopStart
                ) {
                    // The image is added first, so each route added later to the same Box is
                    // stacked above it; with no image, only routes are shown.
                    section.imageResource?.let {
                        // The width is halved with integer division before ImageMap treats it as a
                        // percentage, so 151 becomes 75.
                        ImageMap(it, section.imageWidth/2)
                    }
                    section.routes.forEach {
                        RouteComposable(it)
                    }
                }
            }
        }
    }
}

@Composable
fun ImageMap(
    imageResource: ImageResource,
    imageWidth: Int,
    modifier: Modifier = Modifier
) {

    // The asset path prefix and file name are joined directly, so the file name is taken relative
    // to that prefix.
    val uri = AppContainer.ASSETS_FILE_PATH + imageResource.fileName

    AsyncImage(
        model = uri,
        contentDescription = "",
        modifier = modifier.fillMaxWidth(imageWidth / 100.toFloat()),
        contentScale = ContentScale.FillWidth
    )
}
