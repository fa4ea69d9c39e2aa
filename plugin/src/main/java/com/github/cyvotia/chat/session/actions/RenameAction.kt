/*
 * Toolbar action that prompts for a new name for the controller's chat session and forwards it as
 * a user-chosen rename. The dialog starts from the session's current name. On confirm, the
 * listener receives the project of the controller's session manager, the session, the typed text
 * and ChatSessionNameSource.USER.
 */
package com.github.cyvotia.chat.session.actions

import com.github.cyvotia.CopilotBundle
import com.github.cyvotia.CopilotIcons
import com.github.cyvotia.chat.session.ChatSessionController
import com.github.cyvotia.chat.session.ChatSessionNameSource
import com.github.cyvotia.chat.session.component.dialog.RenameDialog
import com.github.cyvotia.chat.session.listener.ChatSessionRenameRequestListener
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent

/**
 * An action that represents an event for renaming the Copilot chat session.
 */
internal class RenameAction(private val chatSessionController: ChatSessionController) : AnAction(
    /* text = */ CopilotBundle.get("copilot.chat.session.action.rename.current.conversation"),
    /* description = */ CopilotBundle.get("copilot.chat.session.action.rename.current.conversation.description"),
    /* icon = */ CopilotIcons.Edit
){

    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.EDT

    override fun actionPerformed(e: AnActionEvent) {
        val dialog = RenameDialog(chatSessionController.session.name.value)

        if (dialog.showAndGet())
            // Nothing is sent when the dialog is cancelled, and the new name is passed exactly as
            // read from the text field.
            ChatSessionRenameRequestListener.onSessionRenameRequest(chatSessionController.chatSessionManager.project, chatSessionController.session, dialog.textField.text, ChatSessionNameSource.USER)
    }
}
