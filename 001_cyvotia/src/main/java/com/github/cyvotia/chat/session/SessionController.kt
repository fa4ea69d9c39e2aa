package com.github.cyvotia.chat.session

import com.github.cyvotia.chat.conversation.ConversationProgressHandler
import com.github.cyvotia.chat.conversation.ConversationService
import com.github.cyvotia.chat.message.ChatMessage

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

    abstract fun executeRequest(message: ChatMessage, handlers: List<ConversationProgressHandler>)

    abstract fun stopActiveResponses(isResponseFiltered: Boolean = false)

    abstract fun destroyChatSession()

    fun isUnlocked(session: ChatSession): Boolean = chatSessionManager.isUnlocked(session)

    fun lockSession() = chatSessionManager.lockSession(session)

    fun unlockSession() = chatSessionManager.unlockSession(session)
}
