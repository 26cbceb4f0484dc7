package com.alvetra.caponate.kt.model.section.style

import com.alvetra.caponate.kt.model.BinaryReader
import com.alvetra.caponate.kt.model.shading.Shading
import com.alvetra.caponate.kt.model.shading.ShadingManager

/**
 * Button, border and font colour bytes, then the corner rounding byte (percent of the shorter
 * side); each layout's own fields follow.
 */
open class MenuStyle(binaryReader: BinaryReader) {
    val buttonColor: Shading? = ShadingManager.getShading(binaryReader.readByte())
    val buttonBorderColor: Shading? = ShadingManager.getShading(binaryReader.readByte())
    val fontColor: Shading? = ShadingManager.getShading(binaryReader.readByte())
    val round: Byte = binaryReader.readByte()
}

/** The buttons' width, in percent of the column. */
class BasicMenuStyle(binaryReader: BinaryReader) : MenuStyle(binaryReader) {
    val percentage: Int = binaryReader.readByte().toInt()
}

/** Where the row starts (percent of the height) and the buttons' width (percent of the screen). */
class HorizontalMenuStyle(binaryReader: BinaryReader) : MenuStyle(binaryReader) {
    val yIniPercentage: Int = binaryReader.readByte().toInt()
    val buttonWidthPercentage: Int = binaryReader.readByte().toInt()
}

/** The top and bottom colours of the gradient behind the list. */
class ListMenuStyle(binaryReader: BinaryReader) : MenuStyle(binaryReader) {
    val topColor: Shading? = ShadingManager.getShading(binaryReader.readByte())
    val bottomColor: Shading? = ShadingManager.getShading(binaryReader.readByte())
}
