/*
 * Declares the operations of a chat session store. Whole sessions and single turns are written,
 * then updated field by field by session or turn id. Being Disposable, the store is released by
 * disposing it.
 */
package com.github.cyvotia.chat.session.persistence

import com.github.cyvotia.chat.input.ModelScope
import com.github.cyvotia.chat.utils.now
import com.intellij.openapi.Disposable
import kotlinx.datetime.Instant

/**
 * The chat sessions of one user in one project, and the model chosen per scope.
 */
interface ChatSessionPersistenceService : Disposable {
    /**
     * The Instant.now defaults are evaluated at each call, so leaving out the argument stamps the
     * time of that call.
     */
    fun updateActiveAt(sessionId: String, activeAt: Instant = Instant.now)

    fun updateModifiedAt(sessionId: String, modifiedAt: Instant = Instant.now)

    fun updateRating(turnId: String, rating: Int)

    fun updateInput(sessionId: String, input: String?)

    fun renameSession(sessionId: String, newName: String, source: PersistedChatSessionNameSource)

    fun deleteSession(sessionId: String)

    fun deleteAllSessions()

    fun persistSession(session: PersistedChatSession)

    fun getSessions(sortOrder: SortOrder = SortOrder.DESCENDING, limit: Int? = null): List<PersistedChatSession>

    fun persistTurn(turn: PersistedTurn)

    fun updateSelectedModel(scope: ModelScope, model: String)

    fun getSelectedModel(scope: ModelScope): String?

    fun softDeleteTurn(sessionId: String, turnId: String, deletedAt: Instant = Instant.now)
}
