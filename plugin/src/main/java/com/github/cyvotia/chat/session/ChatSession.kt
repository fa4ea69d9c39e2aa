package com.github.cyvotia.chat.session

import com.github.cyvotia.chat.conversation.agent.rpc.ConfirmationResponse
import com.github.cyvotia.chat.message.ChatFollowUp
import com.github.cyvotia.chat.message.ChatMessage
import com.github.cyvotia.chat.user.GitHubUser
import com.github.cyvotia.chat.utils.now
import kotlinx.datetime.Instant
import java.util.UUID

/**
 * A conversation of the user with the assistant; a new one holds the welcome message only, and
 * has no conversation on the language server until its first question.
 */
class ChatSession(
    val user: GitHubUser,
    val id: String = UUID.randomUUID().toString(),
    val name: ChatSessionName = ChatSessionName(DEFAULT_NAME, ChatSessionNameSource.COPILOT),
    val createdAt: Instant = Instant.now,
    val messages: MutableList<ChatMessage> = mutableListOf(ChatMessage.welcomeMessage(user.name)),
    val history: InputHistory = InputHistory(),
    var input: String? = null,
    val source: ChatSessionSource = ChatSessionSource.PANEL,
) {
    var controller: SessionController? = null
    var followUps: List<ChatFollowUp> = emptyList()
    var conversationId: String = ""

    /** The user's answer to the last confirmation request, to go with the next question. */
    var confirmation: ConfirmationResponse? = null

    /** Hands the answer to a confirmation request to the next question, once. */
    fun takeConfirmation(): ConfirmationResponse? = confirmation.also { confirmation = null }

    val isNotInitialized: Boolean
        get() = conversationId.isEmpty()

    companion object {
        const val DEFAULT_NAME = "New Conversation"
    }
}
