package com.github.cyvotia.chat.conversation.agent

import com.github.cyvotia.platform.utils.PromiseRejectedException

/**
 * What came of reporting a copied code block; Success means it was sent.
 */
sealed class CopyCodeBlockResult {
    object Success : CopyCodeBlockResult()
    open class Error(val cause: Throwable) : CopyCodeBlockResult()
    class PromiseRejectedError : Error(PromiseRejectedException())
}
