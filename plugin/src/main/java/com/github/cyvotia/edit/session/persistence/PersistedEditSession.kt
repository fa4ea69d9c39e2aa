package com.github.cyvotia.edit.session.persistence

import com.github.cyvotia.chat.session.persistence.Client
import kotlinx.datetime.Instant

/**
 * Stored form of an edit session; user and project are kept only as plain names.
 */
data class PersistedEditSession(
    val id: String,
    val name: PersistedEditSessionName,
    val projectName: String,
    val user: String,
    val createdAt: Instant,
    val activeAt: Instant,
    val modifiedAt: Instant,
    val client: Client,
    val input: String? = null,
    val turns: List<PersistedEditTurn>,
    val workingSet: Set<PersistedWorkingSetItem>
)
