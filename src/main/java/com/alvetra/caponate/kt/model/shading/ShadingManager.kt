package com.alvetra.caponate.kt.model.shading

import com.alvetra.caponate.kt.model.BinaryReader

object ShadingManager {
    private val shadings = ArrayList<Shading>()

    /**
     * Layout: a short count, then per shading a type byte and an ARGB int; a gradient has a
     * second int, its bottom colour.
     */
    fun decode(binaryReader: BinaryReader) {
        val nShadings = binaryReader.readShort().toInt()
        for (i in 0 until nShadings) {
            val type = Shading.Type.fromInt(binaryReader.readByte().toInt())
            val color = binaryReader.readInt()
            shadings.add(
                when (type) {
                    Shading.Type.SOLID -> Shading(type, color)
                    Shading.Type.DEGREE_UP_DOWN -> GradientShading(type, color, binaryReader.readInt())
                }
            )
        }
    }

    fun getShading(id: Byte): Shading? = shadings.getOrNull(id.toInt())
}
