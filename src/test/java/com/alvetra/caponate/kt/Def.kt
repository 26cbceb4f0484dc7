package com.alvetra.caponate.kt

import androidx.test.core.app.ApplicationProvider
import com.alvetra.caponate.kt.manager.ActionManager
import com.alvetra.caponate.kt.manager.BarManager
import com.alvetra.caponate.kt.manager.ConfigManager
import com.alvetra.caponate.kt.manager.ResourceManager
import com.alvetra.caponate.kt.manager.SectionManager
import com.alvetra.caponate.kt.model.App
import com.alvetra.caponate.kt.model.BinaryReader
import com.alvetra.caponate.kt.model.shading.ShadingManager
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import kotlinx.coroutines.runBlocking

/**
 * Writes an app definition in the layout the decoders read (README), for tests to load through App.
 */
class Def {
    private val bytes = ByteArrayOutputStream()
    private val out = DataOutputStream(bytes)

    fun b(vararg v: Int) = apply { v.forEach { out.writeByte(it) } }
    fun s(vararg v: Int) = apply { v.forEach { out.writeShort(it) } }
    fun i(v: Int) = apply { out.writeInt(v) }
    fun str(vararg v: String) = apply { v.forEach { out.writeUTF(it) } }

    fun element(gravity: Int = 0, width: Int = 100, action: Pair<String, String>? = null) = apply {
        b(gravity, width)
        if (action == null) b(0) else b(1).str(action.first, action.second)
    }

    /** A vertical container (top arrangement) without its kind byte, as sections and bars hold it. */
    fun vertical(children: Int) = element().b(0).s(children)

    fun text(src: Int, ref: String, action: Pair<String, String>? = null, gravity: Int = 0, size: String = "") =
        b(2).element(gravity, 100, action).b(src).str(ref).i(0).b(0).s(-1).str(size).b(-1, -1)

    fun image(name: String, withKind: Boolean = true) = apply { if (withKind) b(3) }.element().b(0).str(name).i(0)

    fun line(style: Int = 1) = b(4).element().s(-1).b(style)

    /**
     * Section fields: name, no background, header image (-1 for none), default style (dark text,
     * red lines), bars, collection (-1 for none), background image. A menu gives its layout byte.
     */
    fun section(
        type: Int, name: String, header: Int = -1, top: List<String> = listOf(), bottom: List<String> = listOf(),
        collection: Int = -1, background: String? = null, menu: Int = -1,
    ) = apply {
        b(type)
        if (menu >= 0) b(menu)
        str(name).b(-1)
        if (header < 0) b(0) else b(1).s(header).b(0)
        b(-1, 0, -1, 1)
        b(top.size); top.forEach { str(it) }
        b(bottom.size); bottom.forEach { str(it) }
        s(collection)
        if (background == null) b(0) else b(1).image(background, false)
    }

    fun option(label: String, word: String, parameter: String) = str(label, word, parameter).s(0, 0)

    /** App id, config URL, shadings (0 dark, 1 red), then the resources count. */
    fun header(configUrl: String = "http://127.0.0.1:9/app.cfg", resources: Int) =
        i(7).str(configUrl).s(2).b(0).i(DARK).b(0).i(RED).s(resources)

    fun textResource(name: String) = b(1, 0).str(name)

    fun imageResource(name: String, file: String, online: Boolean = false) =
        apply { if (online) b(2, 1, 0) else b(2, 0) }.str(name, file).b(1).s(100)

    /** No command bar, the given bars already written by the caller, no triggers, no Firebase. */
    fun noTriggersNoFirebase() = s(0).str("")

    /** A bar: its name and a vertical container with one text. */
    fun bar(name: String, text: String, action: Pair<String, String>? = null) = str(name).vertical(1).text(0, text, action)

    fun reader() = BinaryReader(ByteArrayInputStream(bytes.toByteArray()))

    /** Loads this definition through App, as the start does, after emptying what an earlier test loaded. */
    fun load() {
        resetApp()
        runBlocking { App.load(ApplicationProvider.getApplicationContext(), reader()) }
    }

    companion object {
        const val DARK = 0xFF212121.toInt()
        const val RED = 0xFFD32F2F.toInt()

        fun resetApp() {
            App.clean()
            SectionManager.currentSectionId.value = 0
            BarManager.bars.clear()
            ConfigManager.appUpdatedDone = false
            clear(ResourceManager, "resources", "resourcesMap")
            clear(ShadingManager, "shadings")
            clear(ActionManager, "labels")
        }

        private fun clear(manager: Any, vararg fields: String) = fields.forEach {
            when (val v = manager.javaClass.getDeclaredField(it).apply { isAccessible = true }.get(manager)) {
                is MutableMap<*, *> -> v.clear()
                is MutableList<*> -> v.clear()
            }
        }
    }
}
