/*
 * Declares storage for edit sessions, their turns and working-set items. Timestamp parameters
 * default to the system clock, evaluated at each call. Projects reach the implementation through
 * editSessionPersistenceService, which resolves the XdEditSessionPersistenceService service.
 * getLastActiveSession builds on listSessions. Extending Disposable.Default supplies an empty
 * dispose.
 */
package com.github.cyvotia.edit.session.persistence

import com.github.cyvotia.chat.session.persistence.PersistedChatSessionNameSource
import com.github.cyvotia.chat.session.persistence.SortOrder
import com.github.cyvotia.edit.session.persistence.xodus.XdEditSessionPersistenceService
import com.intellij.openapi.Disposable
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant

interface EditSessionPersistenceService : Disposable.Default {
    fun createSession(session: PersistedEditSession)

    fun getSession(sessionId: String): PersistedEditSession?

    fun listSessions(
        user: String,
        sortOrder: SortOrder = SortOrder.DESCENDING,
        limit: Int? = null,
    ): List<PersistedEditSession>

    fun updateActiveAt(sessionId: String, activeAt: Instant = Instant.getNow())

    fun updateModifiedAt(sessionId: String, modifiedAt: Instant = Instant.getNow())

    fun updateInput(sessionId: String, input: String?)

    fun renameSession(sessionId: String, newName: String, source: PersistedChatSessionNameSource)

    fun deleteSession(sessionId: String)

    fun deleteAllSessions()
    fun createTurn(turn: PersistedEditTurn)

    fun updateRating(sessionId: String, turnId: String, rating: Int)

    fun softDeleteTurn(sessionId: String, turnId: String, deletedAt: Instant = Instant.getNow())

    fun createWorkingSetItem(sessionId: String, item: PersistedWorkingSetItem)

    fun updateWorkingSetItem(sessionId: String, file: String, itemState: PersistedWorkingSetItemState)

    fun deleteWorkingSetItem(sessionId: String, file: String)
}

/**
 * Supplies the call-time default for activeAt, modifiedAt and deletedAt; being internal keeps it
 * out of other modules.
 */
internal fun Instant.Companion.getNow(): Instant = Clock.System.now()

fun Project.editSessionPersistenceService(): EditSessionPersistenceService =
    service<XdEditSessionPersistenceService>()

/**
 * Takes the first entry of a descending list limited to one, and returns null when the user has no
 * sessions.
 */
fun EditSessionPersistenceService.getLastActiveSession(user: String): PersistedEditSession? =
    listSessions(user, SortOrder.DESCENDING, limit = 1).firstOrNull()
