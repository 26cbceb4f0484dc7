/*
 * Builds the app's list of sections from the binary stream and tracks which one is shown. decode
 * reads the start and loading ids, then reads each section, numbers it by its position, and puts
 * the start section on a navigation stack. openSection and back move along that stack, and each
 * change is published through currentSectionId so collectors can react. ActionManager calls
 * openSection and back at run time, so decode must run first.
 */
package com.alvetra.caponate.kt.manager

import android.util.Log
import com.alvetra.caponate.kt.model.App
import com.alvetra.caponate.kt.model.BinaryReader
import com.alvetra.caponate.kt.model.section.ARCameraSection
import com.alvetra.caponate.kt.model.section.CalendarMenuSection
import com.alvetra.caponate.kt.model.section.DataViewSection
import com.alvetra.caponate.kt.model.section.ImageMapSection
import com.alvetra.caponate.kt.model.section.InfoSection
import com.alvetra.caponate.kt.model.section.OnlineMapSection
import com.alvetra.caponate.kt.model.section.RSSFeedSection
import com.alvetra.caponate.kt.model.section.Section
import com.alvetra.caponate.kt.model.section.VideoSection
import com.alvetra.caponate.kt.model.section.WebSection
import com.alvetra.caponate.kt.model.section.menu.BasicMenuSection
import com.alvetra.caponate.kt.model.section.menu.HorizontalMenuSection
import com.alvetra.caponate.kt.model.section.menu.ListMenuSection
import com.alvetra.caponate.kt.model.section.menu.MenuSection
import kotlinx.coroutines.flow.MutableStateFlow

object SectionManager {
    val sections: MutableList<Section> = ArrayList()
    /**
     * Sections visited, oldest first; the last entry is the section being shown. openSection never
     * pushes a section that is already on the stack.
     */
    val sectionStack: MutableList<Section> = ArrayList()
    var currentSection: Section? = null
    var loadingSection: Short = 0
    var startSection: Short = 0
    var lastSectionId = 0
    var firstSectionShown = false

    /**
     * Holds the shown section's id. back leaves it unchanged when the stack empties.
     */
    val currentSectionId = MutableStateFlow(0)

    fun decode(binaryReader: BinaryReader) {
        startSection = binaryReader.readShort()
        loadingSection = binaryReader.readShort()
        val nbSections = binaryReader.readShort().toInt()
        Log.d("XXXX", "Sections number: $nbSections")
        if (nbSections > 0) {
            for (i in 0 until nbSections) {
                val sectionType: Section.Type = Section.Type.fromInt(binaryReader.readByte())
                Log.d("XXXX", "Section: $i $sectionType")
                val newSection = when(sectionType) {
                    Section.Type.MENU -> {
                        // Menu sections carry a second type byte, which picks the layout class
                        // before that class reads its own data.
                        val menuType: MenuSection.Type = MenuSection.Type.fromInt(binaryReader.readByte())
                        when (menuType) {
                            MenuSection.Type.BASIC -> BasicMenuSection(binaryReader)
                            MenuSection.Type.LIST -> ListMenuSection(binaryReader)
                            MenuSection.Type.HORIZONTAL -> HorizontalMenuSection(binaryReader)
                            else -> throw Error("Menu: $menuType not implemented")
                        }
                    }
                    Section.Type.ONLINEMAP -> OnlineMapSection(binaryReader)
                    Section.Type.INFO -> InfoSection(binaryReader)
                    Section.Type.CALENDAR -> CalendarMenuSection(binaryReader)
                    Section.Type.MAP_BITMAP -> ImageMapSection(binaryReader)
                    Section.Type.FEED -> RSSFeedSection(binaryReader)
                    Section.Type.DATAVIEW -> DataViewSection(binaryReader)
                    Section.Type.WEB -> WebSection(binaryReader)
                    Section.Type.AR_CAMERA -> ARCameraSection(binaryReader)
                    Section.Type.VIDEO -> VideoSection(binaryReader)
                    else -> throw Error("section type: $sectionType not implemented")
                }
                // The id is the section's position in the stream, so sections[id] finds it again
                // in openSection.
                newSection.sectionID = i
                sections.add(i, newSection)
            }
        }

        // startSection must be a valid index into the decoded list, or the lookup throws
        // IndexOutOfBoundsException.
        currentSection = sections[startSection.toInt()]
        currentSection?.let {
            sectionStack.add(it)
        }
        currentSectionId.value = sections[startSection.toInt()].sectionID
    }

    fun openSection(sectionId: Int) {
        // sectionId must index sections. The id is published before the stack is adjusted.
        currentSection = sections[sectionId]
        currentSectionId.value = sectionId
        // If the target is already on the stack, everything above it is dropped: [A, B, C] opening
        // B gives [A, B]. Otherwise it is pushed: [A, B] opening D gives [A, B, D].
        if(sectionStack.contains(this.currentSection)) {
            val start = sectionStack.indexOf(this.currentSection)
            for(i in sectionStack.size - 1 downTo start+1) {
                sectionStack.removeAt(i)

            }

        } else {
            currentSection?.let {
                sectionStack.add(it)
            }
         }
    }

    fun back() {
        // Pops the top section and shows the one beneath it, so [A, B, C] becomes [A, B] with B
        // current. The stack must not be empty on entry, since removeAt(-1) throws. When the pop
        // leaves the stack empty, App.clean is called and currentSection still holds the popped
        // section.
        sectionStack.removeAt(sectionStack.lastIndex)
        if (sectionStack.size != 0) {
            currentSection = sectionStack.last()
            currentSection?.let {
                currentSectionId.value = it.sectionID
            }
        } else {
            App.clean()
        }

    }

}
