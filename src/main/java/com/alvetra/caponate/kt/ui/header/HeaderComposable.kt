/*
 * Loads a header's image asynchronously from its image route and shows it at full width.
 */
package com.alvetra.caponate.kt.ui.header

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import coil.compose.AsyncImage
import com.alvetra.caponate.kt.model.header.Header

@Composable
fun HeaderComposable(header: Header, modifier: Modifier = Modifier) {
    // The caller's modifier, widened with fillMaxWidth, fills AsyncImage's third positional
    // parameter; FillWidth scales height to preserve aspect ratio.
    AsyncImage(
        model = header.getImageRoute(),
        contentDescription = "",
        modifier.fillMaxWidth(),
        contentScale = ContentScale.FillWidth
    )
}
