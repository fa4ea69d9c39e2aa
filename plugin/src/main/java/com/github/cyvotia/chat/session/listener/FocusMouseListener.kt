package com.github.cyvotia.chat.session.listener

import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.JComponent

/**
 * A click moves the keyboard focus to the given component.
 */
class FocusMouseListener(private val component: JComponent) : MouseAdapter() {
    override fun mouseClicked(e: MouseEvent) {
        component.requestFocusInWindow()
    }
}
