/*
 * A callback that asks for the answer of the given message again.
 */
package com.github.cyvotia.chat.message

fun interface RetryMessage {
    fun retry(messageComponent: MessageComponent)
}
