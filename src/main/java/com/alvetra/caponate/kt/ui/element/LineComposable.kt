/*
 * Draws a horizontal separator for a LineElement in the style the element chooses, coloured by the
 * line colour of the default section style. None, solid and shaded lines use a Material
 * HorizontalDivider. Dashed and dotted lines go through DottedDivider, which draws one line on a
 * Canvas with a dash path effect and looks up the same colour again itself.
 */
package com.alvetra.caponate.kt.ui.element

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.unit.dp

import com.alvetra.caponate.kt.model.element.LineElement
import com.alvetra.caponate.kt.model.section.Section
import com.alvetra.caponate.kt.util.Util

@Composable
fun LineComposable(
    element: LineElement,
    modifier: Modifier = Modifier,
) {
    // Both safe calls pass null on to Util.getColorFromInt when there is no default style or it
    // has no line colour.
    val linedownColor = Section.getSectionDefaultStyle()?.linedownColor
    val color = Util.getColorFromInt(linedownColor?.color)

    when (element.style) {
        // NONE keeps the padding and thickness of a solid line but paints it transparent, so it
        // leaves the same gap with nothing visible.
        LineElement.Style.NONE -> HorizontalDivider(modifier = Modifier.padding(vertical = 5.dp), thickness = 2.dp, color = Color.Transparent)
        LineElement.Style.SOLID -> HorizontalDivider(modifier = Modifier.padding(vertical = 5.dp), thickness = 2.dp, color = color)
        // Dash intervals are in pixels: 28 drawn and 18 skipped give long dashes, while DOTTED
        // keeps the default of 8 drawn and 18 skipped.
        LineElement.Style.DASHED -> DottedDivider(effect = PathEffect.dashPathEffect(intervals = floatArrayOf(28f, 18f), phase = 0f))
        LineElement.Style.DOTTED -> DottedDivider()
        // The shadow comes after the padding in the modifier chain, so it is cast by the 2 dp line
        // and not by the padded box.
        LineElement.Style.SHADED -> HorizontalDivider(modifier = Modifier.padding(vertical = 5.dp).shadow(5.dp), thickness = 2.dp, color = color)
    }
}

@Composable
fun DottedDivider(modifier: Modifier = Modifier, effect: PathEffect = PathEffect.dashPathEffect(intervals = floatArrayOf(8f, 18f), phase = 0f)) {
    val linedownColor = Section.getSectionDefaultStyle()?.linedownColor
    val color = Util.getColorFromInt(linedownColor?.color)

    // The Canvas gets no explicit height, so the line is drawn along its top edge at y = 0 below
    // the top padding.
    Canvas(modifier = modifier.fillMaxWidth().padding(vertical = 5.dp)) {
        val start = Offset(0f, 0f)
        val end = Offset(size.width, 0f)
        // The stroke width is turned into pixels with the screen density so it matches the 2 dp
        // HorizontalDivider.
        drawLine(
            color = color,
            start = start,
            end = end,
            strokeWidth = 2.dp.toPx(),
            pathEffect = effect
        )
    }
}
