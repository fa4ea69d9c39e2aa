/*
 * Toolbar action that passes its message component to the supplied DeleteMessage's delete when
 * triggered. With no update override, it stays enabled whatever the message content.
 */
package com.github.cyvotia.chat.message

import com.github.cyvotia.CopilotIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent

class DeleteMessageAction(private val messageComponent: MessageComponent, val action: DeleteMessage) :
    AnAction("Delete", "Delete this message", CopilotIcons.Delete) {
    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.EDT

    override fun actionPerformed(e: AnActionEvent) {
        action.delete(messageComponent)
    }
}
