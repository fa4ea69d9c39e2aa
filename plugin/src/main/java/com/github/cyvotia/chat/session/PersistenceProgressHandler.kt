package com.github.cyvotia.chat.session

import com.github.cyvotia.chat.conversation.ConversationProgressHandler
import com.github.cyvotia.chat.conversation.agent.rpc.message.ConversationError
import com.github.cyvotia.chat.conversation.agent.rpc.message.ConversationProgressValue
import com.github.cyvotia.chat.message.ChatMessage
import com.github.cyvotia.chat.message.ChatMessageStatus
import com.github.cyvotia.chat.message.ChatMessageType
import com.github.cyvotia.chat.session.persistence.ChatSessionPersistenceService
import com.github.cyvotia.chat.session.persistence.toPersistedTurn
import com.github.cyvotia.chat.user.Users

/**
 * Stores the question and its answer as a turn of the session once the answer is complete or
 * failed; the answer is gathered from the progress reports.
 */
class PersistenceProgressHandler(
    private val message: ChatMessage,
    private val controller: SessionController,
    private val persistenceService: ChatSessionPersistenceService,
) : ConversationProgressHandler() {
    private val response = ChatMessage(type = ChatMessageType.RESPONSE, user = Users.getCopilotUser(), model = message.model)

    override fun onProgress(value: ConversationProgressValue) {
        value.turnId?.let { message.turnId = it; response.turnId = it }
        value.reply?.let { response.content += it }
        value.annotations?.let { response.annotations += it }
        value.steps?.forEach { response.steps[it.id] = it }
    }

    override fun onError(error: ConversationError) {
        response.status = ChatMessageStatus.ERROR
        response.errorCode = error.code
        response.errorReason = error.message
        persist()
    }

    override fun onComplete(value: ConversationProgressValue) {
        onProgress(value)
        persist()
    }

    /**
     * A question the language server never took has no turn id, and is not stored.
     */
    private fun persist() {
        if (message.turnId == null) return
        val sessionId = controller.session.id
        persistenceService.persistTurn(toPersistedTurn(sessionId, message, response))
        persistenceService.updateModifiedAt(sessionId)
    }
}
