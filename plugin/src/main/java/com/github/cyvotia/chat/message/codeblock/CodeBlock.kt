package com.github.cyvotia.chat.message.codeblock

import com.intellij.ui.components.JBTextArea
import java.awt.BorderLayout
import java.awt.Font
import javax.swing.JPanel

/**
 * A code block of an answer, in its language, shown read-only.
 */
class CodeBlock(code: String, val language: String?) : JPanel(BorderLayout()) {
    val editorTextField = JBTextArea().apply {
        text = code
        isEditable = false
        font = Font(Font.MONOSPACED, Font.PLAIN, font.size)
    }

    init {
        isOpaque = false
        add(editorTextField, BorderLayout.CENTER)
    }
}
