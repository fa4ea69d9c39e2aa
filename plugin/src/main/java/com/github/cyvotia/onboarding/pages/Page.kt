package com.github.cyvotia.onboarding.pages

import com.github.cyvotia.onboarding.KeyboardAccessibleLink
import java.awt.Component
import javax.swing.BorderFactory
import javax.swing.BoxLayout
import javax.swing.JEditorPane
import javax.swing.JPanel

/**
 * A page of the welcome guide: an HTML title and content, a section of links for the user to act on,
 * and links to the previous and next pages when there are such.
 */
abstract class Page(next: PageProgress?, previous: PageProgress?) : JPanel() {
    val title = html()
    val content = html()
    val callToActionSection = JPanel().apply { layout = BoxLayout(this, BoxLayout.Y_AXIS) }

    init {
        layout = BoxLayout(this, BoxLayout.Y_AXIS)
        border = BorderFactory.createEmptyBorder(12, 16, 12, 16)
        listOf(title, content, callToActionSection).forEach { add(it.apply { alignmentX = Component.LEFT_ALIGNMENT }) }
        val navigation = JPanel().apply { alignmentX = Component.LEFT_ALIGNMENT }
        listOfNotNull(previous, next).forEach { step -> navigation.add(KeyboardAccessibleLink("<html><a href=''>${step.label}</a></html>") { step.go() }) }
        add(navigation)
    }

    private fun html() = JEditorPane("text/html", "").apply {
        isEditable = false
        isOpaque = false
    }
}
