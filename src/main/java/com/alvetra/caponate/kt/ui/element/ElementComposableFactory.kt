/*
 * Picks the composable that renders an Element by checking its concrete model type, and passes the
 * caller's modifier to it unchanged. Container, text and image elements also receive the
 * onClickAction callback, so their clicks can come back to the caller as an Action.
 */
package com.alvetra.caponate.kt.ui.element

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.alvetra.caponate.kt.model.action.Action

import com.alvetra.caponate.kt.model.element.Element
import com.alvetra.caponate.kt.model.element.HorizontalContainerElement
import com.alvetra.caponate.kt.model.element.ImageElement
import com.alvetra.caponate.kt.model.element.LineElement
import com.alvetra.caponate.kt.model.element.TextElement
import com.alvetra.caponate.kt.model.element.VerticalContainerElement

@Composable
fun ElementComposableFactory(
    element: Element,
    onClickAction: ((Action) -> Unit),
    modifier: Modifier = Modifier,
) {
    // The line branch is the only one without onClickAction because LineComposable takes no
    // callback, so a line element never reports a click.
    when (element) {
        is VerticalContainerElement -> VerticalContainerComposable(element = element, onClickAction = onClickAction, modifier = modifier)
        is HorizontalContainerElement -> HorizontalContainerComposable(element = element, onClickAction = onClickAction, modifier = modifier)
        is TextElement -> TextComposable(element = element, onClickAction = onClickAction, modifier = modifier)
        is ImageElement -> ImageComposable(element = element, onClickAction = onClickAction, modifier = modifier)
        is LineElement -> LineComposable(element = element, modifier = modifier)
    }
}
