/*
 * A notice panel: the type's icon pinned top-left, beside the message shown as HTML.
 */
package com.github.cyvotia.chat.message

import java.awt.BorderLayout
import javax.swing.JLabel
import javax.swing.JPanel

/**
 * A notice in a message: its icon and the wrapped text.
 */
open class NotificationComponent(message: String, type: NotificationType = NotificationType.ERROR) : JPanel(BorderLayout()) {
    init {
        isOpaque = false
        add(JLabel(type.icon).apply { verticalAlignment = JLabel.TOP }, BorderLayout.WEST)
        add(JLabel("<html>${message.escapeHtml()}</html>"), BorderLayout.CENTER)
    }

    /**
     * Escapes & first, so the entities made for < and > are not escaped a second time.
     */
    private fun String.escapeHtml() = replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
}
