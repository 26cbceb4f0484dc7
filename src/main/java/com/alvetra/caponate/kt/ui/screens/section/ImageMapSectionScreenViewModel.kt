/*
 * Reuses SectionScreenViewModel unchanged as the image-map screen's own type.
 */
package com.alvetra.caponate.kt.ui.screens.section

class ImageMapSectionScreenViewModel : SectionScreenViewModel()
