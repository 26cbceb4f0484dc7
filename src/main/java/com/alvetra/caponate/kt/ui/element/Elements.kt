/*
 * Turns element model objects into Compose UI. Vertical and horizontal containers become lazy
 * lists whose children are drawn through ElementComposableFactory, so nesting recurses. Text and
 * image elements become Text and AsyncImage. Each element's perWidth percentage sets its width.
 * Any element with a non-null action gets a click handler that passes that action to the caller's
 * onClickAction callback.
 */
package com.alvetra.caponate.kt.ui.element

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.compose.AsyncImage

import com.alvetra.caponate.kt.model.action.Action
import com.alvetra.caponate.kt.model.element.BarElement
import com.alvetra.caponate.kt.model.element.Element
import com.alvetra.caponate.kt.model.element.HorizontalContainerElement
import com.alvetra.caponate.kt.model.element.ImageElement
import com.alvetra.caponate.kt.model.element.TextElement
import com.alvetra.caponate.kt.model.element.VerticalContainerElement
import com.alvetra.caponate.kt.util.Util

@Composable
fun VerticalContainerComposable(element: VerticalContainerElement, onClickAction: (Action) -> Unit, modifier: Modifier = Modifier) {
    // The child-rendering lambda is remembered on element and onClickAction, so it is rebuilt only
    // when one of them changes.
    val content = remember(element, onClickAction) {
        val c: LazyListScope.() -> Unit = {
            items(element.childs) { e: Element ->
                val m = Modifier
                    .fillParentMaxWidth()
                    .wrapContentWidth(e.horizontalAlignment)
                var a: Modifier = Modifier
                val action = e.action
                // Children without an action keep the empty Modifier, so they are not clickable.
                if (action != null) {
                    a = Modifier.clickable {
                        onClickAction.invoke(action)
                    }

                }
                // The factory gets the same callback, so clicks on nested children also reach the
                // caller.
                ElementComposableFactory(e, onClickAction, m.then(a))
            }
        }

        c
    }

    LazyColumn(
        modifier = modifier
            .fillMaxWidth(element.perWidth / 100.0f)
            .heightIn(
                max = Short.MAX_VALUE.toInt().dp
            ),
        verticalArrangement = element.verticalArrangement,
        horizontalAlignment = element.horizontalAlignment,
        content = content
    )
}

@Composable
fun HorizontalContainerComposable(element: HorizontalContainerElement, onClickAction: (Action) -> Unit, modifier: Modifier = Modifier) {
    val content = remember(element, onClickAction) {
        val c: LazyListScope.() -> Unit = {
            items(element.childs) { e: Element ->
                val m = Modifier
                    .fillParentMaxWidth(e.perWidth / 100.0f)
                var a: Modifier = Modifier
                val action = e.action
                if (action != null) {
                    a = Modifier.clickable {
                        onClickAction.invoke(action)
                    }

                }

                ElementComposableFactory(e, onClickAction, m.then(a))
            }
        }

        c
    }

    LazyRow(
        modifier = modifier
            .fillMaxWidth(),
        horizontalArrangement = element.horizontalArrangement,
        verticalAlignment = element.verticalAlignment,
        content = content
    )
}

@Composable
fun TextComposable(element: TextElement, onClickAction: (Action) -> Unit, modifier: Modifier = Modifier) {
    val text = element.text
    val textSize = element.textSize
    val fontResource = element.fontResource
    // An explicit textSize string wins over the font resource, so "18" gives 18.sp. A non-numeric
    // string makes toInt throw NumberFormatException.
    val fontSize = if (textSize != null && textSize.isNotBlank()) {
        textSize.toInt().sp
    } else {
        // With no usable textSize, the font resource's size is used. If that is missing too, the
        // size stays Unspecified and the theme default applies.
        fontResource?.size?.sp ?: TextUnit.Unspecified
    }
    val fontColor = Util.getColorFromInt(element.fontColor?.color)
    val textAlign = when (element.textGravity) {
        // DEFAULT and LEFT both map to Start, so an unset gravity aligns like left.
        Element.HorizontalGravity.DEFAULT, Element.HorizontalGravity.LEFT -> TextAlign.Start
        Element.HorizontalGravity.MIDDLE -> TextAlign.Center
        Element.HorizontalGravity.RIGHT -> TextAlign.End
    }
    var a: Modifier = Modifier
    val action = element.action
    if (action != null) {
        a = Modifier.clickable {
            onClickAction.invoke(action)
        }

    }

    Text(
        text = text,
        modifier = modifier
            .fillMaxWidth(element.perWidth / 100.0f)
            .then(a),
        color = fontColor,
        fontSize = fontSize,
        textAlign = textAlign
    )
}

@Composable
fun ImageComposable(element: ImageElement, onClickAction: (Action) -> Unit, modifier: Modifier = Modifier) {
    val imageRoute = element.imageRoute

    var a: Modifier = Modifier
    val action = element.action
    if (action != null) {
        a = Modifier.clickable {
            onClickAction.invoke(action)
        }
    }

    // Coil loads imageRoute asynchronously. FillWidth scales the image to the set width and keeps
    // its aspect ratio.
    AsyncImage(
        model = imageRoute,
        contentDescription = "",
        modifier = modifier
            .fillMaxWidth(element.perWidth / 100.0f)
            .then(a),
        contentScale = ContentScale.FillWidth,
    )
}

@Composable
fun BarComposable(element: BarElement, onClickAction: (Action) -> Unit, modifier: Modifier = Modifier) {

    // BarElement is passed where a VerticalContainerElement is expected, so a bar lays out exactly
    // like a vertical container.
    VerticalContainerComposable(element, onClickAction, modifier)

}
