package com.github.cyvotia.edit.session.persistence

import com.github.cyvotia.chat.session.persistence.PersistedMessageType

/**
 * A stored message. Its content parts stay in list order.
 */
data class PersistedEditMessage(
    val user: String,
    val type: PersistedMessageType,
    val status: PersistedEditMessageStatus,
    val content: List<PersistedEditMessageContent>,
)
