/*
 * Adds nothing to SectionScreenViewModel; MenuSectionScreen calls its inherited onClickAction.
 */
package com.alvetra.caponate.kt.ui.screens.section

class MenuSectionScreenViewModel : SectionScreenViewModel() {

}
