package com.github.cyvotia.chat.session.persistence

import kotlinx.datetime.Instant

/**
 * A question and, once it came, its answer.
 */
data class PersistedTurn(
    val id: String,
    val sessionId: String,
    val createdAt: Instant,
    val deletedAt: Instant? = null,
    val rating: Int = 0,
    val request: PersistedMessage,
    val response: PersistedMessage? = null,
)
