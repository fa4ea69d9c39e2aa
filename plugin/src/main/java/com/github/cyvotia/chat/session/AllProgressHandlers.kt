/*
 * Wraps a list of ConversationProgressHandler as a single handler, so the conversation service
 * deals with one object. Each callback walks the handlers in list order. An exception in one
 * handler keeps the later handlers from receiving that event. An empty list makes every event a
 * no-op.
 */
package com.github.cyvotia.chat.session

import com.github.cyvotia.chat.conversation.ConversationProgressHandler
import com.github.cyvotia.chat.conversation.agent.rpc.Unauthorized
import com.github.cyvotia.chat.conversation.agent.rpc.message.ConversationError
import com.github.cyvotia.chat.conversation.agent.rpc.message.ConversationProgressValue
import com.intellij.openapi.Disposable

/**
 * Hands each progress event of a reply to every handler, in order.
 */
internal class AllProgressHandlers(private val handlers: List<ConversationProgressHandler>) : ConversationProgressHandler() {
    override fun onBegin(disposable: Disposable) = handlers.forEach { it.onBegin(disposable) }

    override fun onProgress(value: ConversationProgressValue) = handlers.forEach { it.onProgress(value) }

    override fun onUnauthorized(unauthorized: Unauthorized) = handlers.forEach { it.onUnauthorized(unauthorized) }

    override fun onError(error: ConversationError) = handlers.forEach { it.onError(error) }

    override fun onComplete(value: ConversationProgressValue) = handlers.forEach { it.onComplete(value) }
}
