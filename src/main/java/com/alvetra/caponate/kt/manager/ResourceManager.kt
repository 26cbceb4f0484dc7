/*
 * Decodes the app's resource table from the binary stream and serves lookups by position or by
 * name. decode reads a short count, then reads one type byte per entry, which picks the Resource
 * subclass that reads the rest. Each resource is kept both in a list and in a name map; the list
 * index is the id used by the getters that take a number. Typed getters cast the entry they find,
 * so asking for the wrong kind throws ClassCastException.
 */
package com.alvetra.caponate.kt.manager

import com.alvetra.caponate.kt.model.BinaryReader
import com.alvetra.caponate.kt.model.resource.AudioResource
import com.alvetra.caponate.kt.model.resource.CollectionResource
import com.alvetra.caponate.kt.model.resource.FeedResource
import com.alvetra.caponate.kt.model.resource.FileResource
import com.alvetra.caponate.kt.model.resource.FontResource
import com.alvetra.caponate.kt.model.resource.ImageResource
import com.alvetra.caponate.kt.model.resource.Resource
import com.alvetra.caponate.kt.model.resource.TextResource
import com.alvetra.caponate.kt.model.resource.VideoResource
import com.alvetra.caponate.kt.model.resource.ZipResource

object ResourceManager {
    private val resources = ArrayList<Resource>()
    private val resourcesMap = LinkedHashMap<String, Resource?>()

    /**
     * Runs once, on first use of this object, so it always precedes any decode.
     */
    init {
        TextResource.initTextIndex()
    }

    fun decode(binaryReader: BinaryReader) {
        val numResources: Int = binaryReader.readShort().toInt()
        if (numResources > 0) {
            for (i in 0 until numResources) {
                val resourceType = Resource.Type.fromInt(binaryReader.readByte().toInt())
                when (resourceType) {
                    Resource.Type.TEXT -> resources.add(TextResource(binaryReader))
                    Resource.Type.FILE,
                    Resource.Type.CARDFILE -> resources.add(FileResource(binaryReader))
                    Resource.Type.FONT -> resources.add(FontResource(binaryReader))
                    Resource.Type.AUDIO -> resources.add(AudioResource(binaryReader))
                    Resource.Type.VIDEO -> resources.add(VideoResource(binaryReader))
                    Resource.Type.IMAGE -> resources.add(ImageResource(binaryReader))
                    Resource.Type.RSSFEED -> resources.add(FeedResource(binaryReader))
                    Resource.Type.COLLECTION -> resources.add(CollectionResource(binaryReader))
                    Resource.Type.ZIP -> resources.add(ZipResource(binaryReader))
                    else -> {}
                }
                // Each name maps to its entry in the list. If two resources share a name, the map
                // keeps the later one while the list keeps both.
                resourcesMap[resources[i].name] = resources[i]
            }
        }
    }

    fun getResource(idx: Short): Resource? {
        // The Short is compared with the list size as a number, so idx -1, or idx equal to the
        // size, yields null instead of throwing.
        return if (idx >= resources.size || idx < 0) {
            null
        } else resources[idx.toInt()]
    }

    fun getResourceByName(name: String): Resource? {
        return resourcesMap[name]
    }

    fun getImageResource(idx: Short): ImageResource? {
        // Bounds are checked as in getResource, but a resource of another kind at a valid index
        // throws ClassCastException.
        return if (idx >= resources.size || idx < 0) {
            null
        } else resources[idx.toInt()] as ImageResource
    }

    fun getImageResourceByName(imageResourceIdName: String): ImageResource? {
        // A missing name gives null through the nullable cast; a present resource of another kind
        // throws.
        return resourcesMap[imageResourceIdName] as ImageResource?
    }

    fun getCollectionResource(idx: Short): CollectionResource {
        // There is no bounds check here: the index must be valid, or IndexOutOfBoundsException is
        // thrown.
        return resources[idx.toInt()] as CollectionResource
    }

    fun getCollectionResourceByName(name: String): CollectionResource? {
        return (getResourceByName(name) as CollectionResource?)
    }

    fun getTextResource(resource_name: String): TextResource? {
        return (getResourceByName(resource_name) as TextResource?)
    }

    fun getTextResource(idx: Short): TextResource {
        return (resources[idx.toInt()] as TextResource)
    }

    fun getFontResource(idx: Byte): FontResource? {
        // A Byte index can only reach 0 to 127 here; a negative byte yields null.
        return if (idx >= resources.size || idx < 0) {
            null
        } else resources[idx.toInt()] as FontResource
    }
}
