/*
 * Converts edit messages between the in-memory EditMessage model and the serializable
 * PersistedEditMessage form, in both directions. Saving keeps only the user's name, the type, the
 * status and the content list. Loading rebuilds an EditMessage using a user object supplied by the
 * caller and the creation time, deletion time and id of the enclosing PersistedEditTurn. Status
 * and content are mapped variant by variant with `when` expressions, so each variant needs a
 * matching branch in both directions.
 */
package com.github.cyvotia.edit.session.persistence

import com.github.cyvotia.chat.session.persistence.PersistedMessageType
import com.github.cyvotia.chat.session.persistence.toChatMessageType
import com.github.cyvotia.chat.session.persistence.toPersistedMessageType
import com.github.cyvotia.chat.user.GitHubUser
import com.github.cyvotia.edit.message.EditMessage
import com.github.cyvotia.edit.message.EditMessageContent
import com.github.cyvotia.edit.message.EditMessageStatus
import kotlinx.serialization.Serializable

/**
 * Holds no timestamps or turn id; on load these come from the PersistedEditTurn passed to
 * toEditMessage.
 */
@Serializable
internal data class PersistedEditMessage(
    val userName: String,
    val type: PersistedMessageType,
    val status: PersistedEditMessageStatus,
    val content: List<PersistedEditMessageContent>
)

internal fun PersistedEditMessage.toEditMessage(
    turn: PersistedEditTurn,
    user: GitHubUser
): EditMessage {
    /**
     * Every message rebuilt from the same turn gets that turn's createdAt, deletedAt and id.
     */
    val message = EditMessage(
        type = type.toChatMessageType(),
        user = user,
        createdAt = turn.createdAt,
        deletedAt = turn.deletedAt,
        turnId = turn.id,
        status = this.status.toEditMessageStatus()
    )
    /**
     * Content items are added after construction, keeping their stored order.
     */
    message.content.addAll(content.map { it.toEditMessageContent() })
    return message
}

internal fun PersistedEditMessageStatus.toEditMessageStatus(): EditMessageStatus {
    return when (this) {
        is PersistedEditMessageStatus.Ok -> {
            EditMessageStatus.Ok
        }
        is PersistedEditMessageStatus.Error -> {
            EditMessageStatus.Error(message, code, reason)
        }
        is PersistedEditMessageStatus.Filtered -> {
            EditMessageStatus.Filtered(message)
        }
        is PersistedEditMessageStatus.Cancelled-> {
            EditMessageStatus.Cancelled(message)
        }
    }
}

internal fun PersistedEditMessageContent.toEditMessageContent(): EditMessageContent {
    return when (this) {
        is PersistedEditMessageContent.Markdown -> {
            EditMessageContent.Markdown(text)
        }
        is PersistedEditMessageContent.FileReference -> {
            EditMessageContent.FileReference(basename, uri)
        }
    }
}

internal fun EditMessage.toPersistedEditMessage(): PersistedEditMessage {
    // A message with a null user is stored with an empty userName.
    return PersistedEditMessage(
        userName = user?.name ?: "",
        type = type.toPersistedMessageType(),
        status = status.toPersistedEditMessageStatus(),
        content = content.map { it.toPersistedEditMessageContent() }
    )
}

internal fun EditMessageStatus.toPersistedEditMessageStatus(): PersistedEditMessageStatus {
    return when (this) {
        is EditMessageStatus.Ok -> {
            PersistedEditMessageStatus.Ok
        }
        is EditMessageStatus.Error -> {
            // Message, code and reason are all copied, so an Error keeps all three fields through
            // a save and load.
            PersistedEditMessageStatus.Error(message, code, reason)
        }
        is EditMessageStatus.Filtered -> {
            PersistedEditMessageStatus.Filtered(message)
        }
        is EditMessageStatus.Cancelled -> {
            PersistedEditMessageStatus.Cancelled(message)
        }
    }
}

internal fun EditMessageContent.toPersistedEditMessageContent(): PersistedEditMessageContent {
    return when (this) {
        is EditMessageContent.Markdown -> {
            PersistedEditMessageContent.Markdown(text)
        }
        is EditMessageContent.FileReference -> {
            PersistedEditMessageContent.FileReference(basename, uri)
        }
    }
}
