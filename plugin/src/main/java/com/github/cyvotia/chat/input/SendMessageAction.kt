/*
 * Wraps a caller-supplied callback as an IntelliJ action labelled from the plugin's resource
 * bundle with an airplane icon; running the action only invokes the callback, so the send logic
 * stays with whoever builds it.
 */
package com.github.cyvotia.chat.input

import com.github.cyvotia.CopilotBundle
import com.github.cyvotia.CopilotIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent

/**
 * Action for sending the chat message.
 */
class SendMessageAction(private val sendMessageAction: () -> Unit) :
    AnAction(
        CopilotBundle.get("copilot.chat.input.send.action"),
        CopilotBundle.get("copilot.chat.input.send.action.description"),
        CopilotIcons.Airplane
    ) {

    /**
     * Tells the platform to run this action's update checks on the event dispatch thread.
     */
    override fun getActionUpdateThread() = ActionUpdateThread.EDT

    override fun actionPerformed(e: AnActionEvent) {
        sendMessageAction()
    }
}
