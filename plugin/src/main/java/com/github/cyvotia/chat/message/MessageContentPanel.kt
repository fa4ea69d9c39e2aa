package com.github.cyvotia.chat.message

import javax.swing.BoxLayout
import javax.swing.JPanel

/**
 * The parts of a message's content, top to bottom.
 */
class MessageContentPanel : JPanel() {
    init {
        layout = BoxLayout(this, BoxLayout.Y_AXIS)
        isOpaque = false
    }
}
