package com.github.cyvotia.chat.conversation.agent

import com.github.cyvotia.platform.utils.PromiseRejectedException

/**
 * What came of reporting an inserted code block; Success means it was sent.
 */
sealed class InsertCodeBlockResult {
    object Success : InsertCodeBlockResult()
    open class Error(val cause: Throwable) : InsertCodeBlockResult()
    class PromiseRejectedError : Error(PromiseRejectedException())
}
