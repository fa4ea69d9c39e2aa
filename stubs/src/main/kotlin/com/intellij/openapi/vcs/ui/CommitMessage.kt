// Stand-in for the host IDE's CommitMessage: the text area holding the commit message.
package com.intellij.openapi.vcs.ui

import java.awt.BorderLayout
import javax.swing.JPanel
import javax.swing.JScrollPane
import javax.swing.JTextArea

class CommitMessage : JPanel(BorderLayout()) {
    private val editorField = JTextArea(5, 60)

    init {
        add(JScrollPane(editorField), BorderLayout.CENTER)
    }

    fun setCommitMessage(message: String) {
        editorField.text = message
    }
}
