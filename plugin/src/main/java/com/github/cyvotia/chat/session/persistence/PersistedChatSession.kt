package com.github.cyvotia.chat.session.persistence

import kotlinx.datetime.Instant

/**
 * Stored form of a chat session; user and project are kept only as plain names.
 */
data class PersistedChatSession(
    val id: String,
    val name: String,
    val nameSource: PersistedChatSessionNameSource,
    val projectName: String,
    val user: String,
    val client: Client,
    val createdAt: Instant,
    val activeAt: Instant,
    val modifiedAt: Instant,
    val input: String? = null,
    val turns: List<PersistedTurn> = emptyList(),
)
