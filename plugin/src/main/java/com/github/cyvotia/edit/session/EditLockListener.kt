/*
 * Single-method callback handed an EditSession via onLock; being a fun interface, a lambda can
 * implement it.
 */
package com.github.cyvotia.edit.session

fun interface EditLockListener {
    fun onLock(session: EditSession)
}
