package com.github.cyvotia.chat.message.codeblock

import java.awt.BorderLayout
import javax.swing.JComponent
import javax.swing.JPanel

/**
 * Holds a code block of a message; its controls are enabled once the message is complete.
 */
class CodeBlockContainer(val codeBlockPanel: CodeBlockPanel) : JPanel(BorderLayout()) {
    init {
        isOpaque = false
        add(codeBlockPanel)
    }

    /** The code and the panel of its controls. */
    class CodeBlockPanel(code: JComponent, val controlPanel: JComponent) : JPanel(BorderLayout()) {
        init {
            isOpaque = false
            add(controlPanel, BorderLayout.NORTH)
            add(code, BorderLayout.CENTER)
        }
    }
}
