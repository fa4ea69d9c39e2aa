/*
 * Toolbar action that asks for confirmation and then requests deletion of the controller's chat
 * session. The dialog and the listener both get the session read from the controller when the
 * action runs. The listener is notified only after the dialog is confirmed, and the project, which
 * may be null, is passed through unchanged.
 */
package com.github.cyvotia.chat.session.actions

import com.github.cyvotia.CopilotBundle
import com.github.cyvotia.CopilotIcons
import com.github.cyvotia.chat.session.ChatSessionController
import com.github.cyvotia.chat.session.component.dialog.DeleteDialog
import com.github.cyvotia.chat.session.listener.ChatSessionDeleteRequestListener
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project

/**
 * An action that represents an event for deleting the Copilot chat session.
 */
internal class DeleteAction(private val project: Project?, private val chatSessionController: ChatSessionController) : AnAction(
    /* text = */ CopilotBundle.get("copilot.chat.session.action.delete.current.conversation"),
    /* description = */ CopilotBundle.get("copilot.chat.session.action.delete.current.conversation.description"),
    /* icon = */ CopilotIcons.Delete
){

    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.EDT

    override fun actionPerformed(e: AnActionEvent) {
        val dialog = DeleteDialog(chatSessionController.session)

        // showAndGet blocks until the modal dialog closes and is true only when the user confirms
        // with OK.
        if (dialog.showAndGet())
            ChatSessionDeleteRequestListener.onSessionDeleteRequest(project, chatSessionController.session)
    }
}
