/*
 * On each focus change of the text area, runs the panel's focus or unfocus callback and then
 * repaints the given component so its changed border shows. focusBorder and unfocusedBorder are
 * shared one-pixel rounded line borders that the callbacks can switch between.
 */
package com.github.cyvotia.chat.input

import com.github.cyvotia.style.Style
import java.awt.event.FocusEvent
import java.awt.event.FocusListener
import javax.swing.BorderFactory
import javax.swing.JComponent
import javax.swing.border.Border

/**
 * Lets an input panel change its border as its text area gains and loses the focus.
 */
class CopilotInputBorderFocusListener(
    private val component: JComponent,
    private val focus: () -> Unit,
    private val unFocus: () -> Unit,
) : FocusListener {
    override fun focusGained(e: FocusEvent) {
        focus()
        component.repaint()
    }

    override fun focusLost(e: FocusEvent) {
        unFocus()
        component.repaint()
    }

    companion object {
        val focusBorder: Border = BorderFactory.createLineBorder(Style.Colors.InputArea.FocusedBorder, 1, true)
        val unfocusedBorder: Border = BorderFactory.createLineBorder(Style.Colors.InputArea.UnfocusedBorder, 1, true)
    }
}
