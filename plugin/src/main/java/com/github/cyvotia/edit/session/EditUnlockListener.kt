/*
 * A callback that can be written as a lambda and is given the EditSession on unlock.
 */
package com.github.cyvotia.edit.session

fun interface EditUnlockListener {
    fun onUnlock(session: EditSession)
}
