package com.github.cyvotia.edit.session

import com.intellij.openapi.project.Project

/**
 * Lock state is kept per EditSession, so each query names the session.
 */
interface SessionManager {

    fun getProject(): Project

    fun unlockSession(editSession: EditSession)

    fun lockSession(editSession: EditSession)

    fun addUnlockListener(editUnlockListener: EditUnlockListener)

    fun addLockListener(editLockListener: EditLockListener)

    fun isUnlocked(editSession: EditSession): Boolean
}
