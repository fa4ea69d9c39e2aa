package com.github.cyvotia.chat.session

import com.github.cyvotia.chat.agent.RemoteAgentService
import com.github.cyvotia.chat.conversation.ConversationProgressHandler
import com.github.cyvotia.chat.conversation.agent.CopilotAgentConversationService
import com.github.cyvotia.chat.message.ChatMessage
import com.github.cyvotia.chat.models.CopilotModelService
import com.github.cyvotia.chat.session.component.ChatSessionComponent
import com.github.cyvotia.chat.session.component.ChatSessionTransitionalComponent
import com.github.cyvotia.chat.session.persistence.ChatSessionPersistenceService
import com.intellij.openapi.vfs.VirtualFile

/**
 * Runs one chat session of the tool window: sends its questions with the files referenced in the
 * input, and hands the progress of each answer to every handler.
 */
class ChatSessionController(
    override val chatSessionManager: ChatSessionManager,
    val persistenceService: ChatSessionPersistenceService,
    override val session: ChatSession,
    remoteAgentService: RemoteAgentService,
    copilotModelService: CopilotModelService,
) : SessionController() {
    override val conversationService = CopilotAgentConversationService(this)

    /**
     * The files referenced in the input, sent with the next question.
     */
    val currentReferences: MutableList<VirtualFile> = mutableListOf()

    val component: ChatSessionTransitionalComponent

    init {
        session.controller = this
        component = ChatSessionTransitionalComponent(ChatSessionComponent(this, remoteAgentService, copilotModelService))
    }

    override fun updateInput(input: String?) {
        super.updateInput(input)
        persistenceService.updateInput(session.id, input)
    }

    /** The question is also kept in the input's history. */
    override fun executeRequest(message: ChatMessage, handlers: List<ConversationProgressHandler>) {
        session.history.add(message.content)
        super.executeRequest(message, handlers)
    }

    /**
     * Starts the session over: the next question opens a new conversation.
     */
    fun reset() {
        stopActiveResponses()
        destroyChatSession()
        session.conversationId = ""
        currentReferences.clear()
    }
}
