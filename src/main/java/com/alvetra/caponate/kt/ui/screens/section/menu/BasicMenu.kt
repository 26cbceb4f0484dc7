/*
 * Renders a menu section as a vertically centered, scrollable column of outlined buttons, with one
 * button per option. BasicMenuSection reads a width percentage from the section's style and turns
 * it into a fraction. It passes that fraction and the click callback to each BasicMenuOption. Each
 * button then takes its colors and corner rounding from the option's own menu style and reports
 * the option's action when tapped.
 */
package com.alvetra.caponate.kt.ui.screens.section.menu

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.alvetra.caponate.kt.model.element.MenuOption
import com.alvetra.caponate.kt.model.section.menu.MenuSection
import com.alvetra.caponate.kt.model.section.style.BasicMenuStyle
import com.alvetra.caponate.kt.util.Util

/**
 * The cast throws ClassCastException when the section's current style is not a BasicMenuStyle. A
 * style percentage of 80 gives every button 0.8 of the column width.
 */
@Composable
fun BasicMenuSection(
    section: MenuSection,
    onClickAction: (Any) -> Unit,
    modifier: Modifier = Modifier
) { 
    // Style percentage turned into a fraction of the available width
    val percentage = (section.currentStyle as BasicMenuStyle).percentage / 100f

    // The 5 dp spacing separates the buttons, and the group stays vertically centered when it is
    // shorter than the column.
    LazyColumn(
        modifier = modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(
            space = 5.dp,
            alignment = Alignment.CenterVertically
        ),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        items(section.options) { option ->
            BasicMenuOption(
                option = option,
                buttonWidthPercentage = percentage,
                onClickAction = onClickAction
            )
        }
    }
}

@Composable
fun BasicMenuOption(
    option: MenuOption,
    buttonWidthPercentage: Float,
    onClickAction: (Any) -> Unit,
    modifier: Modifier = Modifier
) {
    val menuStyle = option.menuStyle
    
    val backgroundColor = Util.getColorFromInt(menuStyle?.buttonColor?.color)
    val borderColor = Util.getColorFromInt(menuStyle?.buttonBorderColor?.color)
    val fontColor = Util.getColorFromInt(menuStyle?.fontColor?.color)

    // An Int passed to RoundedCornerShape is a percent of the button's smaller side, so the
    // default of 50 gives fully rounded ends. A fractional round value is truncated by toInt.
    val shape = RoundedCornerShape(menuStyle?.round?.toInt() ?: 50)
    
    // The click hands option.action to the caller unchanged, and the caller decides what it means.
    OutlinedButton(
        onClick = {
            onClickAction(option.action)
        },
        modifier = modifier
            .fillMaxWidth(buttonWidthPercentage),
        shape = shape,
        border = BorderStroke(width = 1.dp, color = borderColor),
        colors = ButtonDefaults.outlinedButtonColors(
            containerColor = backgroundColor,
            contentColor = fontColor
        )
    ) {
        Text(option.label)
    }
}
