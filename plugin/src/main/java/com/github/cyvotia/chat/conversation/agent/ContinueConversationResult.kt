package com.github.cyvotia.chat.conversation.agent

import com.github.cyvotia.chat.conversation.agent.rpc.command.ConversationResponse
import com.github.cyvotia.platform.utils.PromiseRejectedException
import org.jetbrains.concurrency.CancellablePromise

/**
 * What came of asking the next question; Success carries the pending answer.
 */
sealed class ContinueConversationResult {
    class Success(val cancellablePromise: CancellablePromise<ConversationResponse>) : ContinueConversationResult()
    open class Error(val cause: Throwable) : ContinueConversationResult()
    class PromiseRejectedError : Error(PromiseRejectedException())
}
