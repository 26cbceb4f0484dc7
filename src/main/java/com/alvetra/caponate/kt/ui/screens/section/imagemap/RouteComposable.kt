/*
 * Draws an image map route on a canvas, with one circle for each step. A step is drawn only when
 * its node has both coordinates and its style is one of the three drawn styles. Nothing is drawn
 * when the route's linePaint is null.
 */
package com.alvetra.caponate.kt.ui.screens.section.imagemap

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke

import com.alvetra.caponate.kt.model.section.imagemap.ImageMapRoute
import com.alvetra.caponate.kt.util.Util

@Composable
fun RouteComposable(
    imageMapRoute: ImageMapRoute
) {
    // The canvas fills its parent, and node x and y are used directly as pixel offsets, so they
    // must already be in canvas coordinates.
    Canvas(modifier = Modifier.fillMaxSize(), onDraw = {
        if (imageMapRoute.linePaint != null) {
            imageMapRoute.steps.forEach { step ->
                val x = step.node?.x
                // A null node leaves x or y null, and that step is skipped.
                val y = step.node?.y
                val radius = step.radius
                if (x != null && y != null) {
                    // Any style value other than the three checked below also draws nothing.
                    if (step.style != step.STEP_STYLE_HIDDEN) {
                        if (step.style == step.STEP_STYLE_SOLID) {
                            // Solid and strong steps are both drawn as filled circles of the
                            // step's radius. The colour comes from Util.getColorFromInt with the
                            // step colour's int, which may be null.
                            drawCircle(
                                color = Util.getColorFromInt(step.color?.color),
                                radius = radius,
                                center = Offset(x, y)
                            )
                        } else if (step.style == step.STEP_STYLE_STRONG) {
                            drawCircle(
                                color = Util.getColorFromInt(step.color?.color),
                                radius = radius,
                                center = Offset(x, y)
                            )
                        } else if (step.style == step.STEP_STYLE_OUTLINED) {
                            // Outlined steps are stroked rings. The width falls back to 3 pixels
                            // when pointPaint gives none.
                            drawCircle(
                                color = Util.getColorFromInt(step.color?.color),
                                radius = radius,
                                center = Offset(x, y),
                                style = Stroke(width = (step.pointPaint?.strokeWidth ?: 3F)),
                            )
                        }
                    }
                }

            }
        }
    })
}
