/*
 * A top-to-bottom two-colour gradient whose top colour doubles as its plain colour; each read of
 * drawable builds a new GradientDrawable.
 */
package com.alvetra.caponate.kt.model.shading

import android.graphics.drawable.GradientDrawable

class GradientShading(type: Type, val topColor: Int, val bottomColor: Int) : Shading(type, topColor) {

    val drawable: GradientDrawable
        get() = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, intArrayOf(topColor, bottomColor))
}
