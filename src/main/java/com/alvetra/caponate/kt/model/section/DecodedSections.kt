package com.alvetra.caponate.kt.model.section

import com.alvetra.caponate.kt.model.BinaryReader

// Sections that are decoded but not shown: each reads its own fields after the Section fields,
// so the next section starts in the right place.

/** The initial latitude and longitude, and a zoom byte. */
class OnlineMapSection(binaryReader: BinaryReader) : Section(binaryReader) {
    val latitude: String = binaryReader.readString()
    val longitude: String = binaryReader.readString()
    val zoom: Byte = binaryReader.readByte()
}

/** The collection fields that hold each entry's title and date. */
class CalendarMenuSection(binaryReader: BinaryReader) : Section(binaryReader) {
    val titleField: String = binaryReader.readString()
    val dateField: String = binaryReader.readString()
}

/** The collection fields that hold each record's title and body. */
class DataViewSection(binaryReader: BinaryReader) : Section(binaryReader) {
    val titleField: String = binaryReader.readString()
    val bodyField: String = binaryReader.readString()
}

/** The feed resource's name. */
class RSSFeedSection(binaryReader: BinaryReader) : Section(binaryReader) {
    val feedName: String = binaryReader.readString()
}

/** The page URL. */
class WebSection(binaryReader: BinaryReader) : Section(binaryReader) {
    val url: String = binaryReader.readString()
}

/** The overlay image resource's name. */
class ARCameraSection(binaryReader: BinaryReader) : Section(binaryReader) {
    val overlayName: String = binaryReader.readString()
}

/** The video resource's name and an autoplay byte (1 plays at once). */
class VideoSection(binaryReader: BinaryReader) : Section(binaryReader) {
    val videoName: String = binaryReader.readString()
    val autoplay: Boolean = binaryReader.readByte() == 1.toByte()
}
