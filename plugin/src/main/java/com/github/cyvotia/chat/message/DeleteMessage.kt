/*
 * A callback given the message component whose deletion the user asked for.
 */
package com.github.cyvotia.chat.message

fun interface DeleteMessage {
    fun delete(messageComponent: MessageComponent)
}
