/*
 * Loads one definition holding every section type, a bar, a beacon trigger and Firebase settings,
 * then checks the decoded sections by class and sample fields; the whole layout is a single byte
 * stream read part by part.
 */
package com.alvetra.caponate.kt

import com.alvetra.caponate.kt.manager.ActionManager
import com.alvetra.caponate.kt.manager.BarManager
import com.alvetra.caponate.kt.manager.FirebaseManager
import com.alvetra.caponate.kt.manager.SectionManager
import com.alvetra.caponate.kt.model.element.HorizontalContainerElement
import com.alvetra.caponate.kt.model.element.ImageElement
import com.alvetra.caponate.kt.model.element.LineElement
import com.alvetra.caponate.kt.model.element.TextElement
import com.alvetra.caponate.kt.model.element.VideoElement
import com.alvetra.caponate.kt.model.section.ImageMapSection
import com.alvetra.caponate.kt.model.section.InfoSection
import com.alvetra.caponate.kt.model.section.VideoSection
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SectionDecodeTest {

    @Test
    fun everyPartAndSectionTypeDecodesToTheEnd() {
        // Three resources: text welcome at 0, image logo at 1 and font big at 2.
        val d = Def().header(resources = 3).textResource("welcome").imageResource("logo", "logo.png")
            .b(3, 0).str("big", "font.ttf").s(24)
        // Holds the label Go, which getLabel(0) returns below.
        d.b(1, 0, 0, 2).str("Go", "over").b(1, 0)
        d.s(1).bar("nav", "home")
        // One trigger of kind BEACON in the BeaconExternalTrigger layout: name door, UUID uuid-1,
        // major 1, minor 2.
        d.s(1).str("BEACON", "door", "uuid-1").s(1, 2)
        d.str("https://firebase.invalid", "key")
        // Twelve sections follow, in the order of the class list asserted below.
        d.s(0, 0, 12)
        d.section(0, "basic", menu = 0).b(0, 0, 0, 20, 80).b(1).option("A", "section", "1")
        d.section(0, "list", menu = 1).b(0, 0, 0, 0, 0, 1).b(1).option("B", "back", "")
        d.section(0, "horizontal", menu = 2).b(0, 0, 0, 0, 30, 40).b(0)
        d.section(3, "map").str("43.1", "-8.2").b(12)
        // Header image resource 1 (logo), top bar nav and background logo. Its five children are a
        // text, an image, a style-2 line, a horizontal container with one field text, and a video
        // element.
        d.section(1, "info", header = 1, top = listOf("nav"), background = "logo")
            .vertical(5).text(0, "welcome").image("logo").line(2)
            .b(1).element().b(1, 1).s(1).text(1, "name")
            .b(5).element().b(0).str("clip").i(0).b(0).str("logo").b(1, 0, 1)
        d.section(4, "calendar").str("title", "date")
        // One route with one step given by three shorts, 10, 20 and 5, then style 3 as its first
        // byte, which the last assertion reads.
        d.section(2, "imagemap").s(1, 100).b(1).b(1, 2).b(1).s(10, 20, 5).b(3, 1, 2)
        d.section(5, "feed").str("news")
        d.section(6, "dataview").str("title", "body")
        d.section(7, "web").str("https://web.invalid")
        d.section(8, "ar").str("logo")
        d.section(9, "video").str("clip").b(1)
        d.load()

        val sections = SectionManager.sections
        assertEquals(
            listOf("BasicMenuSection", "ListMenuSection", "HorizontalMenuSection", "OnlineMapSection", "InfoSection",
                "CalendarMenuSection", "ImageMapSection", "RSSFeedSection", "DataViewSection", "WebSection",
                "ARCameraSection", "VideoSection"),
            sections.map { it::class.simpleName })
        // The last field of the last section lands right only when every part before it read all its bytes.
        assertEquals("clip", (sections[11] as VideoSection).videoName)
        assertTrue((sections[11] as VideoSection).autoplay)
        assertEquals("Go", ActionManager.getLabel(0))
        assertEquals("https://firebase.invalid", FirebaseManager.serverURL)

        val info = sections[4] as InfoSection
        assertEquals(listOf(BarManager.getBar("nav")), info.topBars)
        assertNotNull(info.header)
        // Only the image child counts, not the header or background.
        assertEquals(1, info.imageElements.size)
        assertEquals(
            listOf(TextElement::class, ImageElement::class, LineElement::class, HorizontalContainerElement::class, VideoElement::class),
            info.mainContainer.childs.map { it::class })
        assertTrue(info.needsHardwareAcceleration)
        assertEquals(3.toByte(), (sections[6] as ImageMapSection).routes[0].steps[0].style)
    }
}
