/*
 * Renders a menu section as a scrolling list of full-width option rows drawn over a two-color
 * vertical gradient. ListMenuSection builds one gradient drawable from the section's style and
 * lets a LazyColumn emit a ListMenuOption for each option. Each row sends its option's action to
 * the shared onClickAction callback when tapped. The section's currentStyle must be a
 * ListMenuStyle.
 */
package com.alvetra.caponate.kt.ui.screens.section.menu

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.unit.dp
import com.alvetra.caponate.kt.model.element.MenuOption
import com.alvetra.caponate.kt.model.section.menu.MenuSection
import com.alvetra.caponate.kt.model.section.style.ListMenuStyle
import com.alvetra.caponate.kt.model.shading.GradientShading
import com.alvetra.caponate.kt.model.shading.Shading
import com.alvetra.caponate.kt.util.Util

@Composable
fun ListMenuSection(section: MenuSection, onClickAction: (Any) -> Unit, modifier: Modifier = Modifier) {

    // The cast throws ClassCastException when currentStyle is another style type; a missing color
    // falls back to the int 0.
    val topColor = (section.currentStyle as ListMenuStyle).topColor?.color ?: 0
    val bottomColor = (section.currentStyle as ListMenuStyle).bottomColor?.color ?: 0

    val drawable = GradientShading(Shading.Type.DEGREE_UP_DOWN, topColor, bottomColor).drawable

    LazyColumn(
        modifier = modifier
            .fillMaxWidth()
            .clipToBounds()
            // Paint the gradient over the visible area behind the list
            .drawBehind {
                // The bounds are reset from the canvas clip rectangle on every draw, so the
                // gradient follows the list's current size.
                drawable.setBounds(drawContext.canvas.nativeCanvas.clipBounds)
                drawable.draw(drawContext.canvas.nativeCanvas)
            },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Each entry in section.options becomes one row, in list order; with no key given, rows
        // are tracked by position.
        items(section.options) { option ->
            ListMenuOption(option, onClickAction)
        }
    }
}

@Composable
fun ListMenuOption(option: MenuOption, onClickAction: (Any) -> Unit, modifier: Modifier = Modifier) {

    // When menuStyle or a color is missing, the null-safe chain passes null to getColorFromInt.
    val buttonColor = Util.getColorFromInt(option.menuStyle?.buttonColor?.color)
    val buttonBorderColor = Util.getColorFromInt(option.menuStyle?.buttonBorderColor?.color)
    val fontColor = Util.getColorFromInt(option.menuStyle?.fontColor?.color)

    Surface(
        modifier
            .fillMaxWidth()
            .clickable {
                // The action is passed on untouched as Any, so the caller decides what it means.
                onClickAction(option.action)
            },
        shape = RectangleShape,
        color = buttonColor,
        contentColor = fontColor,
        tonalElevation = 0.dp,
        shadowElevation = 0.dp,
        border = BorderStroke(width = 1.dp, buttonBorderColor)
    ) {
        // The text takes fontColor from the Surface's contentColor.
        Text(modifier = Modifier.padding(8.dp), text = option.label)
    }
}
