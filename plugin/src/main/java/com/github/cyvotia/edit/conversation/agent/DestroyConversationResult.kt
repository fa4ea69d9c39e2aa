/*
 * Outcome of destroying a conversation: success, an error with its cause, or an error preset with
 * PromiseRejectedException.
 */
package com.github.cyvotia.edit.conversation.agent

import com.github.cyvotia.platform.utils.PromiseRejectedException

sealed class DestroyConversationResult {
    object Success : DestroyConversationResult()
    open class Error(val cause: Throwable) : DestroyConversationResult()
    class PromiseRejectedError : Error(PromiseRejectedException())
}
