package com.github.cyvotia.chat.inline

import com.github.cyvotia.ui.component.actionButton
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.ui.popup.JBPopup
import java.awt.BorderLayout
import java.awt.Dimension
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.SwingUtilities

/**
 * The inline chat of an editor: the input with the close button on top, the last answer below it.
 * Its popup is fitted to it again whenever the answer grows.
 */
class InlineChatComponent(editor: Editor) : JPanel(BorderLayout()) {
    val inputPanel = InlineChatInputPanel(this, editor)
    var popup: JBPopup? = null
    private var content: JComponent? = null

    init {
        add(JPanel(BorderLayout()).apply {
            isOpaque = false
            add(inputPanel, BorderLayout.CENTER)
            add(actionButton(CloseInlineChatAction(editor)), BorderLayout.EAST)
        }, BorderLayout.NORTH)
    }

    fun setContent(component: JComponent) {
        content?.let { remove(it) }
        content = component
        add(component, BorderLayout.CENTER)
        revalidate()
        repaint()
    }

    override fun getPreferredSize() = Dimension(WIDTH, minOf(super.getPreferredSize().height, MAX_HEIGHT))

    override fun doLayout() {
        super.doLayout()
        if (size != preferredSize) SwingUtilities.invokeLater { popup?.pack(true, true) }
    }

    private companion object {
        const val WIDTH = 600
        const val MAX_HEIGHT = 500
    }
}
