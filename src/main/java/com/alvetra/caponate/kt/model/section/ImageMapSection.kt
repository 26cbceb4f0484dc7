package com.alvetra.caponate.kt.model.section

import com.alvetra.caponate.kt.manager.ResourceManager
import com.alvetra.caponate.kt.model.BinaryReader
import com.alvetra.caponate.kt.model.resource.ImageResource
import com.alvetra.caponate.kt.model.section.imagemap.ImageMapRoute

/**
 * After the Section fields: the image resource index short, the image width short (a percentage
 * of twice the screen width), a route count byte and the routes.
 */
class ImageMapSection(binaryReader: BinaryReader) : Section(binaryReader) {
    val imageResource: ImageResource? = ResourceManager.getImageResource(binaryReader.readShort())
    val imageWidth: Int = binaryReader.readShort().toInt()
    val routes = (0 until binaryReader.readByte()).map { ImageMapRoute(binaryReader) }
}
