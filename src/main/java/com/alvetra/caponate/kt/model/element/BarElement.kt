package com.alvetra.caponate.kt.model.element

import com.alvetra.caponate.kt.model.BinaryReader

/**
 * A named vertical container shared by the sections that show it: its name, then the container.
 * It has no parent, so its elements see no data source.
 */
class BarElement private constructor(val name: String?, binaryReader: BinaryReader) :
    VerticalContainerElement(binaryReader, null) {

    constructor(binaryReader: BinaryReader) : this(binaryReader.readString(), binaryReader)
}
