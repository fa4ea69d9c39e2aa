package com.github.cyvotia.chat.inline

import com.intellij.openapi.editor.Editor
import java.awt.BorderLayout
import java.awt.Dimension
import javax.swing.JComponent
import javax.swing.JPanel

/**
 * The inline chat of an editor: the input on top, the last answer below it.
 */
class InlineChatComponent(editor: Editor) : JPanel(BorderLayout()) {
    val inputPanel = InlineChatInputPanel(this, editor)
    private var content: JComponent? = null

    init {
        add(inputPanel, BorderLayout.NORTH)
        preferredSize = Dimension(600, 80)
    }

    fun setContent(component: JComponent) {
        content?.let { remove(it) }
        content = component
        add(component, BorderLayout.CENTER)
        preferredSize = Dimension(600, 300)
        revalidate()
        repaint()
    }
}
