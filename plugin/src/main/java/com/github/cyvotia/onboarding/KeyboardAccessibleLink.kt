package com.github.cyvotia.onboarding

import java.awt.Cursor
import java.awt.event.ActionEvent
import java.awt.event.FocusAdapter
import java.awt.event.FocusEvent
import java.awt.event.KeyEvent
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.AbstractAction
import javax.swing.BorderFactory
import javax.swing.JLabel
import javax.swing.KeyStroke
import javax.swing.UIManager

/**
 * A link shown from HTML that runs [onClick] when clicked, or when Enter or Space is pressed while
 * it has the focus; the focus is shown by a border.
 */
class KeyboardAccessibleLink(html: String, private val onClick: () -> Unit) : JLabel(html) {
    init {
        isFocusable = true
        cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)
        border = BorderFactory.createEmptyBorder(1, 1, 1, 1)
        addMouseListener(object : MouseAdapter() {
            override fun mouseClicked(e: MouseEvent) = onClick()
        })
        addFocusListener(object : FocusAdapter() {
            override fun focusGained(e: FocusEvent) {
                border = BorderFactory.createLineBorder(UIManager.getColor("Component.focusColor") ?: foreground)
            }

            override fun focusLost(e: FocusEvent) {
                border = BorderFactory.createEmptyBorder(1, 1, 1, 1)
            }
        })
        listOf(KeyEvent.VK_ENTER, KeyEvent.VK_SPACE).forEach { inputMap.put(KeyStroke.getKeyStroke(it, 0), "activate") }
        actionMap.put("activate", object : AbstractAction() {
            override fun actionPerformed(e: ActionEvent) = onClick()
        })
    }
}
