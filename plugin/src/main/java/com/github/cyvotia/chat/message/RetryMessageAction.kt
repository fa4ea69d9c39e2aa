/*
 * Toolbar action that passes its message component to the supplied RetryMessage's retry when
 * triggered.
 */
package com.github.cyvotia.chat.message

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent

class RetryMessageAction(private val messageComponent: MessageComponent, val action: RetryMessage) :
    AnAction("Retry", "Retry this response", AllIcons.Actions.Refresh) {
    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.EDT

    override fun actionPerformed(e: AnActionEvent) {
        action.retry(messageComponent)
    }

    override fun update(e: AnActionEvent) {
        // Reads the component's current chatMessage on each update, so the retry button is hidden
        // while the response content is empty.
        e.presentation.isEnabledAndVisible = messageComponent.chatMessage.content.isNotEmpty()
        super.update(e)
    }
}
