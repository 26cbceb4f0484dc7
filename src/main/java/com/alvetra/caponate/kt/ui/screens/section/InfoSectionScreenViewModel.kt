package com.alvetra.caponate.kt.ui.screens.section

/**
 * Adds no state; gives info screens their own viewModel() type.
 */
class InfoSectionScreenViewModel : SectionScreenViewModel()
