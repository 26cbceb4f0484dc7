/*
 * Reads one menu option from the binary stream at construction. It reads a label string, then an
 * Action decoded from the same reader, then two shorts that are consumed and discarded so the
 * reader stays aligned.
 */
package com.alvetra.caponate.kt.model.element

import com.alvetra.caponate.kt.model.BinaryReader
import com.alvetra.caponate.kt.model.action.Action
import com.alvetra.caponate.kt.model.interfaces.ParentInterface
import com.alvetra.caponate.kt.model.section.style.MenuStyle

class MenuOption constructor(binaryReader: BinaryReader, parentInterface: ParentInterface, val menuStyle: MenuStyle?)
{
    lateinit var label: String
    lateinit var action: Action

    init
    {
        this.decode(binaryReader)
    }

    fun decode(binaryReader: BinaryReader)
    {
        this.label = binaryReader.readString()
        // Action consumes its own bytes, so the shorts below are read only after it.
        this.action = Action(binaryReader)
        // Two unused shorts
        binaryReader.readShort()
        binaryReader.readShort()
    }
}
