/*
 * Defines the callbacks an edit conversation reply reports through: error, partial results,
 * completion, the start of a result item with its disposable, and an unauthorized response. Each
 * base callback has an empty body, so subclasses override only what they need. The builder
 * function forwards every callback to a lambda.
 */
package com.github.cyvotia.edit.conversation

import com.github.cyvotia.edit.conversation.agent.rpc.Unauthorized
import com.github.cyvotia.edit.conversation.agent.rpc.message.EditConversationError
import com.github.cyvotia.edit.conversation.agent.rpc.message.CopilotEditsConversationResultItem
import com.intellij.openapi.Disposable

abstract class ConversationProgressHandler {
    open fun onError(error: EditConversationError) {}

    open fun onPartialResult(partialResult: List<CopilotEditsConversationResultItem>) {}

    open fun onComplete(result: List<CopilotEditsConversationResultItem>) {}

    open fun onBegin(resultItem: CopilotEditsConversationResultItem, disposable: Disposable) {}

    open fun onUnauthorized(unauthorized: Unauthorized) {}

}

/**
 * All five lambdas are required, so a caller that wants a no-op for one must pass an empty lambda.
 */
fun conversationProgressHandler(
    onError: (error: EditConversationError) -> Unit,
    onPartialResult: (partialResult: List<CopilotEditsConversationResultItem>) -> Unit,
    onComplete: (result: List<CopilotEditsConversationResultItem>) -> Unit,
    onBegin: (resultItem: CopilotEditsConversationResultItem, disposable: Disposable) -> Unit,
    onUnauthorized: (unauthorized: Unauthorized) -> Unit
) = object : ConversationProgressHandler() {
    // Here onError names the captured lambda parameter, which shadows the member, so the call
    // forwards instead of recursing.
    override fun onError(error: EditConversationError) = onError(error)

    override fun onPartialResult(partialResult: List<CopilotEditsConversationResultItem>) = onPartialResult(partialResult)

    override fun onBegin(resultItem: CopilotEditsConversationResultItem, disposable: Disposable) = onBegin(resultItem, disposable)

    override fun onComplete(result: List<CopilotEditsConversationResultItem>) = onComplete(result)

    override fun onUnauthorized(unauthorized: Unauthorized) = onUnauthorized(unauthorized)
}
