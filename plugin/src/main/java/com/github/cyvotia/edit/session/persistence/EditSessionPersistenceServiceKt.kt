@file:JvmName("EditSessionPersistenceServiceKt")

package com.github.cyvotia.edit.session.persistence

import com.github.cyvotia.chat.session.persistence.SortOrder
import com.github.cyvotia.edit.session.persistence.xodus.XdEditSessionPersistenceService
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant

/**
 * Shared source of the current time for the default timestamp arguments.
 */
internal fun Instant.Companion.getNow(): Instant = Clock.System.now()

/**
 * Callers see only the interface, while the project-level XdEditSessionPersistenceService is
 * resolved.
 */
fun Project.editSessionPersistenceService(): EditSessionPersistenceService =
    service<XdEditSessionPersistenceService>()

/**
 * Returns null when the user has no sessions.
 */
fun EditSessionPersistenceService.getLastActiveSession(user: String): PersistedEditSession? =
    listSessions(user, SortOrder.DESCENDING, limit = 1).firstOrNull()
