/*
 * Project-scoped contract for listing, deleting, locking and unlocking edit sessions, and for
 * registering listeners that react to lock and unlock.
 */
package com.github.cyvotia.edit.session

import com.intellij.openapi.project.Project

interface SessionManager {
    val project: Project

    fun deleteEditSession(editSession: EditSession)
    fun deleteAllEditSessions()
    fun getEditSessions(limit: Int? = null): List<EditSession>

    fun unlockSession(editSession: EditSession)
    fun lockSession(editSession: EditSession)
    fun addUnlockListener(editUnlockListener: EditUnlockListener)
    fun addLockListener(editLockListener: EditLockListener)
    fun isUnlocked(editSession: EditSession): Boolean
}
