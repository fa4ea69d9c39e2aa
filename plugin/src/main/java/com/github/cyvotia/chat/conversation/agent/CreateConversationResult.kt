/*
 * Lets callers branch on a create request: a pending answer, a failure with its cause, or a
 * rejected promise.
 */
package com.github.cyvotia.chat.conversation.agent

import com.github.cyvotia.chat.conversation.agent.rpc.command.ConversationResponse
import com.github.cyvotia.platform.utils.PromiseRejectedException
import org.jetbrains.concurrency.CancellablePromise

/**
 * What came of starting a conversation; Success carries the pending answer.
 */
sealed class CreateConversationResult {
    class Success(val cancellablePromise: CancellablePromise<ConversationResponse>) : CreateConversationResult()
    /**
     * Open so that a PromiseRejectedError also matches as an Error, with a
     * PromiseRejectedException as its cause.
     */
    open class Error(val cause: Throwable) : CreateConversationResult()
    class PromiseRejectedError : Error(PromiseRejectedException())
}
