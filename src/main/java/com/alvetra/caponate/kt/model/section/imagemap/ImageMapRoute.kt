package com.alvetra.caponate.kt.model.section.imagemap

import android.graphics.Paint
import android.graphics.PointF
import com.alvetra.caponate.kt.model.BinaryReader
import com.alvetra.caponate.kt.model.shading.Shading
import com.alvetra.caponate.kt.model.shading.ShadingManager

/**
 * A line shading byte and a line width byte (no shading, no line paint), then a step count byte
 * and the steps.
 */
class ImageMapRoute(binaryReader: BinaryReader) {
    val linePaint: Paint? = ShadingManager.getShading(binaryReader.readByte()).let { shading ->
        val width = binaryReader.readByte().toFloat()
        shading?.color?.let { Paint().apply { color = it; strokeWidth = width } }
    }
    val steps = (0 until binaryReader.readByte()).map { Step(binaryReader) }

    /**
     * x and y shorts (canvas pixels), a radius short, a style byte, a colour shading byte and the
     * ring's stroke width byte.
     */
    class Step(binaryReader: BinaryReader) {
        val STEP_STYLE_HIDDEN: Byte = 0
        val STEP_STYLE_SOLID: Byte = 1
        val STEP_STYLE_STRONG: Byte = 2
        val STEP_STYLE_OUTLINED: Byte = 3

        val node = PointF(binaryReader.readShort().toFloat(), binaryReader.readShort().toFloat())
        val radius: Float = binaryReader.readShort().toFloat()
        val style: Byte = binaryReader.readByte()
        val color: Shading? = ShadingManager.getShading(binaryReader.readByte())
        val pointPaint = Paint().apply { strokeWidth = binaryReader.readByte().toFloat() }
    }
}
