@file:JvmName("SessionControllerKt")

package com.github.cyvotia.edit.session

/**
 * Resolved through getSession() on every read.
 */
val SessionController.lastMessage: String
    get() = session.lastMessage
