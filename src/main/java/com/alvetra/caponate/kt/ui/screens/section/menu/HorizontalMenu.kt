/*
 * Draws a menu section as one horizontal, scrollable row of outlined buttons, one per option.
 * HorizontalMenuSection reads the section's horizontal style to set the row's vertical position
 * and the button width as a fraction of the screen. It then hands each option to
 * HorizontalMenuOption. That function styles the button from the option's own menu style and
 * reports the option's action through the shared click callback.
 */
package com.alvetra.caponate.kt.ui.screens.section.menu

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.BiasAlignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp

import com.alvetra.caponate.kt.model.element.MenuOption
import com.alvetra.caponate.kt.model.section.menu.MenuSection
import com.alvetra.caponate.kt.model.section.style.HorizontalMenuStyle
import com.alvetra.caponate.kt.util.Util

@Composable
fun HorizontalMenuSection(
    section: MenuSection,
    onClickAction: (option: Any?) -> Unit,
    modifier: Modifier = Modifier
) {
    // Precondition: the section's current style must be a HorizontalMenuStyle, or this cast
    // throws; for example, a yIniPercentage of 25 gives a bias of -0.5, a quarter of the way down.
    val currentStyle = section.currentStyle as HorizontalMenuStyle
    // Maps the 0..100 percentage to the -1..1 bias range
    val yIniAlignment = (currentStyle.yIniPercentage.toFloat() / 100f) * 2f - 1f

    // A percentage of 40 becomes 0.4 here.
    val currentButtonWidthPercentage = currentStyle.buttonWidthPercentage.toFloat() / 100f

    LazyRow(
        modifier = modifier
            .fillMaxSize()
            .padding(start = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(5.dp, alignment = Alignment.CenterHorizontally),
        verticalAlignment = BiasAlignment.Vertical(yIniAlignment),
    ) {
        // Buttons keep the order of section.options, all sharing one width and one callback.
        items(section.options) {
            HorizontalMenuOption(
                option = it,
                buttonWidthPercentage = currentButtonWidthPercentage,
                onClickAction = onClickAction
            )
        }
    }
}

@Composable
fun HorizontalMenuOption(
    option: MenuOption,
    buttonWidthPercentage: Float,
    onClickAction: (option: Any?) -> Unit,
    modifier: Modifier = Modifier,
) {

    // Any missing menuStyle or color reaches Util.getColorFromInt as null.
    val buttonColor = Util.getColorFromInt(option.menuStyle?.buttonColor?.color)
    val buttonBorderColor = Util.getColorFromInt(option.menuStyle?.buttonBorderColor?.color)
    val fontColor = Util.getColorFromInt(option.menuStyle?.fontColor?.color)
    // The width is scaled from the full screen width, not the row's, so a 400dp screen at 0.3
    // gives 120dp.
    val widthDp = (LocalConfiguration.current.screenWidthDp * buttonWidthPercentage).dp

    // The callback gets option.action rather than the option; the corner value is a percent,
    // defaulting to 50 for a pill shape.
    OutlinedButton(
        onClick = { onClickAction.invoke(option.action) },
        shape = RoundedCornerShape(option.menuStyle?.round?.toInt() ?: 50),
        modifier = modifier.width(widthDp),
        colors = ButtonDefaults.outlinedButtonColors(
            containerColor = buttonColor,
            contentColor = fontColor
        ),
        border = BorderStroke(1.dp, buttonBorderColor),
    ) {
        Text(option.label)
    }
}
