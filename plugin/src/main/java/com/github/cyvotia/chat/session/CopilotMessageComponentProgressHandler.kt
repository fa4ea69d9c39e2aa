/*
 * Each progress report is merged into the component's ChatMessage, and onComplete replays the
 * final value through onProgress before ending. Errors, unauthorized replies and cancellations all
 * reach end. end stores a non-ephemeral message in the session, stops updates and unlocks the
 * session, so each final path must call it once. Swing changes are queued with invokeLater because
 * SessionController starts replies in GlobalScope, so callbacks can arrive off the EDT.
 */
package com.github.cyvotia.chat.session

import com.github.cyvotia.CopilotBundle
import com.github.cyvotia.chat.agent.RemoteAgentService
import com.github.cyvotia.chat.conversation.ConversationProgressHandler
import com.github.cyvotia.chat.conversation.agent.rpc.Unauthorized
import com.github.cyvotia.chat.conversation.agent.rpc.message.ConversationError
import com.github.cyvotia.chat.conversation.agent.rpc.message.ConversationProgressValue
import com.github.cyvotia.chat.message.ChatMessageStatus
import com.github.cyvotia.chat.message.CopilotMessageComponent
import com.github.cyvotia.chat.message.ModelPolicyNotificationComponent
import com.github.cyvotia.chat.message.NotificationComponent
import com.github.cyvotia.chat.message.NotificationType
import com.github.cyvotia.chat.session.listener.ChatSessionRenameRequestListener
import com.github.cyvotia.util.MessageUtils
import javax.swing.SwingUtilities

/**
 * Shows an answer as it streams into its view, and lets the session take the next question once
 * the answer ended; the title the assistant suggests names a session the user did not name.
 */
class CopilotMessageComponentProgressHandler(
    private val component: CopilotMessageComponent,
    private val controller: SessionController,
    private val remoteAgentService: RemoteAgentService = RemoteAgentService(),
) : ConversationProgressHandler() {
    /**
     * A getter, so each read follows the component's current chatMessage.
     */
    private val message get() = component.chatMessage

    override fun onProgress(value: ConversationProgressValue) {
        // A null field leaves the message unchanged. Annotations and notifications accumulate.
        // Steps are keyed by id, so a later report for the same step replaces the earlier one.
        value.turnId?.let { message.turnId = it }
        value.annotations?.let { message.annotations += it }
        value.steps?.forEach { message.steps[it.id] = it }
        value.notifications?.let { message.notifications += it }
        value.confirmationRequest?.let { message.confirmationRequest = it }
        value.reply?.let { component.updateContent(it) }
    }

    override fun onComplete(value: ConversationProgressValue) {
        // The final value may carry the last reply chunk and metadata, so it is applied like any
        // other report before the citations are read.
        onProgress(value)
        // toList copies the annotations, so later additions to the message do not reach the
        // component.
        component.codeCitations = message.annotations.toList()
        end()
        // The title is applied only while the name's source is COPILOT. For example, after the
        // user renames the session the source is USER, and the suggestion is dropped.
        value.suggestedTitle?.takeIf { controller.session.name.source.isCopilot }?.let { title ->
            ChatSessionRenameRequestListener.onSessionRenameRequest(controller.chatSessionManager.project, controller.session, title, ChatSessionNameSource.COPILOT)
        }
    }

    override fun onError(error: ConversationError) {
        // A cancelled error takes the cancel path, so it shows the info notice instead of an error
        // display.
        if (error.isCancelled) return onCancelled()
        message.status = ChatMessageStatus.ERROR
        message.errorCode = error.code
        message.errorReason = error.message
        SwingUtilities.invokeLater {
            // The model-policy notice asks the language server for the model, so it is made only for its error.
            val modelPolicy = message.model?.takeIf { error.reason == "model_not_supported" }?.let { ModelPolicyNotificationComponent(component, it) }
            MessageUtils.setError(component.messageContentPanel, error.message, modelPolicy, error.code, error.reason, message.model)
        }
        end()
    }

    override fun onUnauthorized(unauthorized: Unauthorized) {
        // Reuses the error path, with the fallback text when the message is null.
        onError(ConversationError(unauthorized.message ?: "Unauthorized", responseIsIncomplete = true))
    }

    /** A stopped answer ends where it is, with a notice that says so. */
    private fun onCancelled() {
        message.status = ChatMessageStatus.CANCELLED
        SwingUtilities.invokeLater {
            component.messageContentPanel.add(NotificationComponent(CopilotBundle.get("copilot.chat.message.cancelled.text"), NotificationType.INFO))
        }
        end()
    }

    private fun end() {
        // Ephemeral messages are shown but never added to the session's list.
        if (!component.isEphemeral) controller.session.messages += message
        component.noMoreUpdates()
        // Unlocking comes last, so the next question is let in only after the message is stored
        // and its updates are closed.
        controller.unlockSession()
    }
}
