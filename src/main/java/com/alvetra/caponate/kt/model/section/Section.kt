package com.alvetra.caponate.kt.model.section

import com.alvetra.caponate.kt.manager.BarManager
import com.alvetra.caponate.kt.manager.ResourceManager
import com.alvetra.caponate.kt.manager.SectionManager
import com.alvetra.caponate.kt.model.BinaryReader
import com.alvetra.caponate.kt.model.element.BarElement
import com.alvetra.caponate.kt.model.element.ImageElement
import com.alvetra.caponate.kt.model.header.Header
import com.alvetra.caponate.kt.model.interfaces.DataSource
import com.alvetra.caponate.kt.model.interfaces.ParentInterface
import com.alvetra.caponate.kt.model.resource.FontResource
import com.alvetra.caponate.kt.model.shading.Shading
import com.alvetra.caponate.kt.model.shading.ShadingManager

/**
 * Layout shared by every section: name, background shading byte, a byte that is 1 when a Header
 * follows, the default style (font, font colour, bold colour and line colour bytes), the top and
 * bottom bars (a count byte, then their names), a collection resource index short (-1 for none)
 * and the background image elements (a count byte, then each ImageElement).
 */
open class Section(binaryReader: BinaryReader) : ParentInterface {
    var sectionID = 0
    val name: String = binaryReader.readString()
    val backgroundShading: Shading? = ShadingManager.getShading(binaryReader.readByte())
    val header: Header? = if (binaryReader.readByte() == 1.toByte()) Header(binaryReader, this) else null
    val defaultStyle = SectionStyle(binaryReader)
    val topBars: List<BarElement> = readBars(binaryReader)
    val bottomBars: List<BarElement> = readBars(binaryReader)
    private val dataSource: DataSource? = binaryReader.readShort().let {
        if (it < 0) null else ResourceManager.getCollectionResource(it)
    }
    val imageElements = ArrayList<ImageElement>()
    var needsHardwareAcceleration = false
        private set

    init {
        decodingStyle = defaultStyle
        for (i in 0 until binaryReader.readByte()) {
            imageElements.add(ImageElement(binaryReader, this))
        }
    }

    private fun readBars(binaryReader: BinaryReader): List<BarElement> =
        (0 until binaryReader.readByte()).mapNotNull { BarManager.getBar(binaryReader.readString()) }

    fun setNeedsHardwareAcceleration(needs: Boolean) {
        needsHardwareAcceleration = needs
    }

    override fun getDataSource(): DataSource? = dataSource

    override fun getParentSection(): Section? = this

    class SectionStyle(binaryReader: BinaryReader) {
        val font: FontResource? = ResourceManager.getFontResource(binaryReader.readByte())
        val fontColor: Shading? = ShadingManager.getShading(binaryReader.readByte())
        val fontBoldColor: Shading? = ShadingManager.getShading(binaryReader.readByte())
        val linedownColor: Shading? = ShadingManager.getShading(binaryReader.readByte())
    }

    enum class Type(val value: Int) {
        MENU(0), INFO(1), MAP_BITMAP(2), ONLINEMAP(3), CALENDAR(4), FEED(5), DATAVIEW(6), WEB(7),
        AR_CAMERA(8), VIDEO(9);

        companion object {
            fun fromInt(value: Byte) = values().first { it.value == value.toInt() }
        }
    }

    companion object {
        // The style of the section being decoded; SectionManager.decode ends with the current
        // section set, whose style then applies.
        private var decodingStyle: SectionStyle? = null

        fun getSectionDefaultStyle(): SectionStyle? = SectionManager.currentSection?.defaultStyle ?: decodingStyle
    }
}
