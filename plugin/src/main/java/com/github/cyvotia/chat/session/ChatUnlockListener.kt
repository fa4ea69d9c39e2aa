/*
 * Notified with the session each time the session manager unlocks it.
 */
package com.github.cyvotia.chat.session

fun interface ChatUnlockListener {
    fun onUnlock(session: ChatSession)
}
