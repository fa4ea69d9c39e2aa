package com.github.cyvotia.chat.session.component

import java.awt.BorderLayout
import javax.swing.JPanel

/**
 * What the chat tab shows of a session: its component, which takes the focus when the session is
 * shown.
 */
class ChatSessionTransitionalComponent(val chatSessionComponent: ChatSessionComponent) : JPanel(BorderLayout()) {
    init {
        add(chatSessionComponent, BorderLayout.CENTER)
    }

    fun setChatSession() {
        revalidate()
        repaint()
        chatSessionComponent.focusInputPanel()
    }
}
