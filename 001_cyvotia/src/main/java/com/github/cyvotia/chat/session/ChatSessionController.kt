package com.github.cyvotia.chat.session

import com.github.cyvotia.chat.agent.RemoteAgentService
import com.github.cyvotia.chat.conversation.ConversationProgressHandler
import com.github.cyvotia.chat.conversation.agent.CopilotAgentConversationService
import com.github.cyvotia.chat.conversation.agent.rpc.command.ConversationDestroyCommand
import com.github.cyvotia.chat.message.ChatMessage
import com.github.cyvotia.chat.models.CopilotModelService
import com.github.cyvotia.chat.session.component.ChatSessionComponent
import com.github.cyvotia.chat.session.component.ChatSessionTransitionalComponent
import com.github.cyvotia.chat.session.persistence.ChatSessionPersistenceService
import com.intellij.openapi.vfs.VirtualFile
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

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

    @OptIn(kotlinx.coroutines.DelicateCoroutinesApi::class)
    override fun executeRequest(message: ChatMessage, handlers: List<ConversationProgressHandler>) {
        session.messages += message
        session.history.add(message.content)
        GlobalScope.launch { conversationService.onReply(message, AllProgressHandlers(handlers)) }
    }

    override fun stopActiveResponses(isResponseFiltered: Boolean) {
        conversationService.cancelReplies()
        unlockSession()
    }

    override fun destroyChatSession() {
        if (session.conversationId.isNotEmpty()) conversationService.destroyConversation(ConversationDestroyCommand(session.conversationId))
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
