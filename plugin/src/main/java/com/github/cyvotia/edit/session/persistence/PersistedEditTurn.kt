package com.github.cyvotia.edit.session.persistence

import com.github.cyvotia.chat.message.ChatMessageType
import com.github.cyvotia.chat.session.InputHistory
import com.github.cyvotia.chat.session.persistence.PersistedMessageType
import com.github.cyvotia.chat.user.GitHubUser
import com.github.cyvotia.chat.user.Users
import com.github.cyvotia.edit.message.EditMessage
import kotlinx.datetime.Instant

/**
 * Stored form of one turn: the question and the answer that share a turn id.
 */
data class PersistedEditTurn internal constructor(
    val id: String,
    val sessionId: String,
    val createdAt: Instant,
    val deletedAt: Instant? = null,
    val rating: Int = 0,
    internal val messages: List<PersistedEditMessage>,
)

/**
 * The questions of the turns that are not deleted, oldest first.
 */
fun List<PersistedEditTurn>.toHistory() = InputHistory().also { history ->
    filter { it.deletedAt == null }.flatMap { it.messages }.filter { it.type == PersistedMessageType.QUERY }.forEach { message ->
        history.add(message.content.joinToString("") { (it as? PersistedEditMessageContent.Markdown)?.text.orEmpty() })
    }
}

/** The questions are the user's, the answers Copilot's. */
fun List<PersistedEditTurn>.toEditMessages(user: GitHubUser): List<EditMessage> = flatMap { turn ->
    turn.messages.map { it.toEditMessage(turn, if (it.type == PersistedMessageType.RESPONSE) Users.getCopilotUser() else user) }
}

/**
 * Messages without a turn id (the welcome message, or a request that never began) are not stored.
 */
fun List<EditMessage>.toPersistedEditTurns(sessionId: String): List<PersistedEditTurn> =
    filter { it.turnId != null && it.type != ChatMessageType.WELCOME }.groupBy { it.turnId!! }.map { (turnId, messages) ->
        PersistedEditTurn(
            id = turnId,
            sessionId = sessionId,
            createdAt = messages.first().createdAt,
            deletedAt = messages.first().deletedAt,
            messages = messages.map { it.toPersistedEditMessage() },
        )
    }
