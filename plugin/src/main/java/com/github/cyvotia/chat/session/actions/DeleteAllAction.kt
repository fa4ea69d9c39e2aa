/*
 * Shows the delete-all text, description and icon from the bundle. Triggering it only publishes a
 * delete-all request for the controller's project, and subscribers to that request do the
 * deleting.
 */
package com.github.cyvotia.chat.session.actions

import com.github.cyvotia.CopilotBundle
import com.github.cyvotia.CopilotIcons
import com.github.cyvotia.chat.session.ChatSessionController
import com.github.cyvotia.chat.session.listener.AllChatSessionsDeleteRequestListener
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent

/**
 * An action that represents an event for deleting every Copilot chat session of the project.
 */
internal class DeleteAllAction(private val chatSessionController: ChatSessionController) : AnAction(
    /* text = */ CopilotBundle.get("copilot.chat.session.action.delete.all.conversations"),
    /* description = */ CopilotBundle.get("copilot.chat.session.action.delete.all.conversations.description"),
    /* icon = */ CopilotIcons.Delete
) {

    /**
     * Declares that this action's update checks run on the EDT.
     */
    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.EDT

    override fun actionPerformed(e: AnActionEvent) {
        // The controller supplies only the project; no session is touched here.
        AllChatSessionsDeleteRequestListener.onSessionDeleteRequest(chatSessionController.chatSessionManager.project)
    }
}
