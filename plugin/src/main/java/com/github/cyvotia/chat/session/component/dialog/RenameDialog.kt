package com.github.cyvotia.chat.session.component.dialog

import com.github.cyvotia.CopilotBundle
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.ui.components.JBTextField
import javax.swing.JComponent

/**
 * Asks for the new name of a conversation, starting from its current one.
 */
class RenameDialog(currentName: String) : DialogWrapper(true) {
    val textField = JBTextField().apply { text = currentName }

    init {
        title = CopilotBundle.get("copilot.chat.session.action.rename.current.conversation")
        init()
    }

    override fun createCenterPanel(): JComponent = textField
}
