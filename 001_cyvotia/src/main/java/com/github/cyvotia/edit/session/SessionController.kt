package com.github.cyvotia.edit.session

import com.github.cyvotia.edit.conversation.ConversationProgressHandler
import com.github.cyvotia.edit.conversation.ConversationService
import com.github.cyvotia.edit.conversation.ConversationServiceFactory
import com.github.cyvotia.edit.conversation.CopilotConversationServiceFactory
import com.github.cyvotia.edit.conversation.agent.rpc.command.EditConversationDestroyCommand
import com.github.cyvotia.edit.conversation.conversationProgressHandler
import com.github.cyvotia.edit.message.CopilotEditMessageComponent
import com.github.cyvotia.edit.message.EditMessage
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.util.Disposer
import io.ktor.util.collections.ConcurrentMap
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

abstract class SessionController(conversationServiceFactory: ConversationServiceFactory = CopilotConversationServiceFactory) {
    val activeCopilotResponses: MutableMap<CopilotEditMessageComponent, ActiveResponse> = ConcurrentMap()

    abstract fun getSession(): EditSession

    abstract fun getEditSessionManager(): SessionManager?

    abstract fun unlockSession()

    abstract fun lockSession()

    fun stopActiveResponses(isResponseFiltered: Boolean = false) {
        // The service's replies are cancelled first, and then each tracked response is stopped,
        // marked cancelled and removed.
        conversationService.cancelReplies()
        // Entries are removed from the concurrent map during this iteration.
        activeCopilotResponses.forEach { (messageComponent, activeResponse) ->
            messageComponent.typeWriter.stop()
            messageComponent.setCancelled()
            activeResponse.cancel(isResponseFiltered)
            removeActiveResponse(messageComponent)
        }
    }

    fun removeActiveResponse(copilotMessageComponent: CopilotEditMessageComponent) {
        if (activeCopilotResponses.containsKey(copilotMessageComponent)) {
            activeCopilotResponses.remove(copilotMessageComponent)
        }
    }

    open fun getSessionInput(): String? {
        return null
    }

    open fun updateInput(input: String?) {}

    abstract fun isUnlocked(editSession: EditSession): Boolean

    /**
     * Built while the controller is still being constructed, so the factory receives this before
     * subclass properties are set.
     */
    val conversationService: ConversationService = conversationServiceFactory.create(this)

    fun executeRequest(editMessage: EditMessage, middleware: List<ConversationProgressHandler>) {
        ApplicationManager.getApplication().executeOnPooledThread {
            // runBlocking holds the pooled thread until the launched send finishes; the content is
            // recorded in history before it is sent.
            runBlocking {
                getSession().history.add(editMessage.content)
                launch {
                    sendMessage(editMessage, middleware)
                }
            }
        }
    }

    fun destroyEditSession() {
        // A blank id means there is no conversation to destroy; the session is disposed either
        // way.
        if (getSession().conversationId.isNotBlank()) {
            conversationService.destroyConversation(EditConversationDestroyCommand(getSession().conversationId))
        }
        Disposer.dispose(getSession())
    }

    private suspend fun sendMessage(
        message: EditMessage,
        middleware: List<ConversationProgressHandler>,
    ) {
        conversationService.onReply(
            message = message,
            editorAgentProgressHandler = conversationProgressHandler(
                onError = { error -> middleware.forEach { it.onError(error) } },
                onPartialResult = { partialResult -> middleware.forEach { it.onPartialResult(partialResult) } },
                onComplete = { complete -> middleware.forEach { it.onComplete(complete) } },
                onBegin = { begin -> middleware.forEach { it.onBegin(begin) } },
                onUnauthorized = { unauthorized -> middleware.forEach { it.onUnauthorized(unauthorized) } }
            )
        )
    }
}
