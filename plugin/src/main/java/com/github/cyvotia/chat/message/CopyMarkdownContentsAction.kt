/*
 * Provides a toolbar action tied to one chat message. When triggered, it copies the message's raw
 * content to the clipboard and shows an informational notification on the project returned by
 * getBestProject. Its update hides the action while the content is empty.
 */
package com.github.cyvotia.chat.message

import com.github.cyvotia.CopilotBundle
import com.github.cyvotia.CopilotIcons
import com.github.cyvotia.CopilotNotifications
import com.github.cyvotia.chat.utils.copyToClipBoard
import com.github.cyvotia.platform.utils.getBestProject
import com.intellij.notification.NotificationType
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.ProjectManager

class CopyMarkdownContentsAction(private val chatMessage: ChatMessage) :
    AnAction("Copy Message Contents", "Copy message markdown to clipboard", CopilotIcons.Copy) {
    /**
     * update runs on the EDT, so the message content is read on the UI thread.
     */
    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.EDT

    override fun actionPerformed(e: AnActionEvent) {
        copyToClipBoard(chatMessage.content)
        CopilotNotifications.createFullContentNotification(
            CopilotBundle.get("copilot.chat.debug.copy.title"),
            CopilotBundle.get("copilot.chat.debug.copy.text"),
            NotificationType.INFORMATION,
            true,
        ).notify(ProjectManager.getInstance().getBestProject())
    }

    override fun update(e: AnActionEvent) {
        // An empty message disables and hides the action, so copy is never offered with nothing to
        // copy.
        e.presentation.isEnabledAndVisible = chatMessage.content.isNotEmpty()
        super.update(e)
    }
}
