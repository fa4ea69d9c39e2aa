/*
 * The outcome of sending a message: a pending promise to wait on, or the failure.
 */
package com.github.cyvotia.chat.conversation.agent

import org.jetbrains.concurrency.CancellablePromise

sealed class SendMessageToAgentResult {
    class Success(val promise: CancellablePromise<*>) : SendMessageToAgentResult()
    class Error(val cause: Throwable) : SendMessageToAgentResult()
}
