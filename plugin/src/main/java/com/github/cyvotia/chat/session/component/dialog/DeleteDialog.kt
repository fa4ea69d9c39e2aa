/*
 * Shows a confirmation dialog whose whole content is one label asking about the session by name;
 * the caller reads the answer from the DialogWrapper result.
 */
package com.github.cyvotia.chat.session.component.dialog

import com.github.cyvotia.CopilotBundle
import com.github.cyvotia.chat.session.ChatSession
import com.intellij.openapi.ui.DialogWrapper
import javax.swing.JComponent
import javax.swing.JLabel

/**
 * Asks the user to confirm deleting a conversation, by its name.
 */
class DeleteDialog(session: ChatSession) : DialogWrapper(true) {
    private val question = JLabel(CopilotBundle.get("copilot.chat.session.delete.confirmation", session.name.value))

    init {
        title = CopilotBundle.get("copilot.chat.session.action.delete.current.conversation")
        // Must come after question is set, because DialogWrapper.init() builds the content through
        // createCenterPanel.
        init()
    }

    override fun createCenterPanel(): JComponent = question
}
