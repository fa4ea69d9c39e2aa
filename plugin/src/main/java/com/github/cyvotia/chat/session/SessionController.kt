package com.github.cyvotia.chat.session

import com.github.cyvotia.chat.conversation.ConversationProgressHandler
import com.github.cyvotia.chat.conversation.ConversationService
import com.github.cyvotia.chat.conversation.agent.rpc.command.ConversationDestroyCommand
import com.github.cyvotia.chat.message.ChatMessage
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Runs one chat session: sends its questions and hands the answers' progress to the handlers.
 */
abstract class SessionController {
    abstract val session: ChatSession
    abstract val chatSessionManager: SessionManager
    abstract val conversationService: ConversationService

    /**
     * The draft the user left in the input.
     */
    open val sessionInput: String?
        get() = session.input

    open fun updateInput(input: String?) {
        session.input = input
    }

    /** Adds the question to the session and hands each progress of its answer to every handler. */
    @OptIn(kotlinx.coroutines.DelicateCoroutinesApi::class)
    open fun executeRequest(message: ChatMessage, handlers: List<ConversationProgressHandler>) {
        session.messages += message
        GlobalScope.launch { conversationService.onReply(message, AllProgressHandlers(handlers)) }
    }

    open fun stopActiveResponses(isResponseFiltered: Boolean = false) {
        conversationService.cancelReplies()
        unlockSession()
    }

    fun destroyChatSession() {
        if (session.conversationId.isNotEmpty()) conversationService.destroyConversation(ConversationDestroyCommand(session.conversationId))
    }

    fun isUnlocked(session: ChatSession): Boolean = chatSessionManager.isUnlocked(session)

    fun lockSession() = chatSessionManager.lockSession(session)

    fun unlockSession() = chatSessionManager.unlockSession(session)
}
