package com.alvetra.caponate.kt.model.shading

/**
 * A colour fill: color is the packed ARGB of a solid fill, or the first colour of a gradient.
 */
open class Shading(val type: Type, val color: Int?) {

    enum class Type(val value: Int) {
        SOLID(0),
        DEGREE_UP_DOWN(1);

        companion object {
            fun fromInt(value: Int) = values().first { it.value == value }
        }
    }
}
