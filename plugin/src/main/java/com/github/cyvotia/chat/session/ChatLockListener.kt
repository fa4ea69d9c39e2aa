/*
 * Notified with the session each time the session manager locks it.
 */
package com.github.cyvotia.chat.session

fun interface ChatLockListener {
    fun onLock(session: ChatSession)
}
