/*
 * Outcome of sending an agent message: a cancellable promise of any result type, or an error
 * cause.
 */
package com.github.cyvotia.edit.conversation.agent

import org.jetbrains.concurrency.CancellablePromise

sealed class SendMessageToAgentResult {
    class Success<T>(val promise: CancellablePromise<T>) : SendMessageToAgentResult()
    data class Error(val cause: Throwable) : SendMessageToAgentResult()
}
