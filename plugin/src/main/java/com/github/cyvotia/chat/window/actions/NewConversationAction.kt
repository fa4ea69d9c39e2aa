/*
 * Publishes a new-conversation request for the event's project on the application message bus, and
 * stays disabled while the current session still looks untouched.
 */
package com.github.cyvotia.chat.window.actions

import com.github.cyvotia.CopilotBundle
import com.github.cyvotia.CopilotIcons
import com.github.cyvotia.chat.session.ChatSessionController
import com.github.cyvotia.chat.session.listener.ChatSessionCreateRequestListener
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.DumbAware

/**
 * Asks for a new conversation in the event's project; enabled unless the current conversation
 * is still new and empty.
 */
class NewConversationAction(private val controller: ChatSessionController?) : AnAction(
    CopilotBundle.get("copilot.chat.session.action.new.conversation"),
    CopilotBundle.get("copilot.chat.session.action.new.conversation.description"),
    CopilotIcons.NewThread,
), DumbAware {
    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.EDT

    override fun actionPerformed(e: AnActionEvent) {
        // syncPublisher calls the subscribers before this returns.
        ApplicationManager.getApplication().messageBus.syncPublisher(ChatSessionCreateRequestListener.TOPIC).onSessionCreateRequest(e.project)
    }

    override fun update(e: AnActionEvent) {
        val session = controller?.session
        // False only when a session exists with at most one message and the default title, so two
        // messages or a renamed session enable it; a null controller or session always enables it.
        e.presentation.isEnabled = session == null || session.messages.size > 1 || session.name.value != CopilotBundle.get("copilot.chat.session.action.new.conversation")
        super.update(e)
    }
}
