package com.github.cyvotia.chat.conversation.agent

import com.github.cyvotia.platform.utils.PromiseRejectedException

/**
 * What came of asking to end a conversation; Success means it was sent.
 */
sealed class DestroyConversationResult {
    object Success : DestroyConversationResult()
    open class Error(val cause: Throwable) : DestroyConversationResult()
    class PromiseRejectedError : Error(PromiseRejectedException())
}
