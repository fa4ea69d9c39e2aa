package com.github.cyvotia.chat.conversation.agent

import com.github.cyvotia.platform.utils.PromiseRejectedException

/**
 * What came of sending a rating; Success means it was sent.
 */
sealed class RateConversationMessageResult {
    object Success : RateConversationMessageResult()
    open class Error(val cause: Throwable) : RateConversationMessageResult()
    class PromiseRejectedError : Error(PromiseRejectedException())
}
