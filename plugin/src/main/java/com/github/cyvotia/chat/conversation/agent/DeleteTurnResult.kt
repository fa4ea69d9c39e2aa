package com.github.cyvotia.chat.conversation.agent

import com.github.cyvotia.platform.utils.PromiseRejectedException

/**
 * What came of asking to delete a turn; Success means it was sent.
 */
sealed class DeleteTurnResult {
    object Success : DeleteTurnResult()
    open class Error(val cause: Throwable) : DeleteTurnResult()
    class PromiseRejectedError : Error(PromiseRejectedException())
}
