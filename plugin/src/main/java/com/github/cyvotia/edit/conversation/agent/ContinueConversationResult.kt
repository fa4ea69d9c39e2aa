package com.github.cyvotia.edit.conversation.agent

import com.github.cyvotia.edit.conversation.agent.rpc.message.CopilotEditsConversationResultItem
import com.github.cyvotia.platform.utils.PromiseRejectedException
import org.jetbrains.concurrency.CancellablePromise

/**
 * Success carries the turn promise, which resolves to the result items. PromiseRejectedError is
 * also an Error.
 */
sealed class ContinueConversationResult {
    class Success(val cancellablePromise: CancellablePromise<List<CopilotEditsConversationResultItem>>) :
        ContinueConversationResult()

    open class Error(val cause: Throwable) : ContinueConversationResult()
    class PromiseRejectedError : Error(PromiseRejectedException())
}
