package com.github.cyvotia.chat.conversation

import com.github.cyvotia.chat.conversation.agent.rpc.Unauthorized
import com.github.cyvotia.chat.conversation.agent.rpc.message.ConversationError
import com.github.cyvotia.chat.conversation.agent.rpc.message.ConversationProgressValue
import com.intellij.openapi.Disposable

/**
 * Takes the progress of one reply; each handler overrides the events it cares for.
 */
abstract class ConversationProgressHandler {
    open fun onBegin(disposable: Disposable) {}

    open fun onProgress(value: ConversationProgressValue) {}

    open fun onUnauthorized(unauthorized: Unauthorized) {}

    open fun onError(error: ConversationError) {}

    open fun onComplete(value: ConversationProgressValue) {}
}
