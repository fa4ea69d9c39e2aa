package com.github.cyvotia.chat.conversation.agent

import com.github.cyvotia.lang.agent.CopilotAgentProcessService
import com.github.cyvotia.lang.agent.rpc.JsonRpcNotificationListener
import com.google.gson.JsonElement
import com.intellij.openapi.Disposable

/**
 * Sends the last reply again when the language server asks for it (after the user signed in
 * again, say): it keeps the callback of the last reply.
 */
class RetryConversationHandler(
    private val agent: CopilotAgentProcessService = CopilotAgentProcessService.getInstance(),
) : Disposable {
    @Volatile
    private var callback: (() -> Unit)? = null
    @Volatile
    private var disposed = false

    fun start() {
        agent.addNotificationListener(object : JsonRpcNotificationListener {
            override fun handleMessage(name: String, message: JsonElement): Boolean {
                if (name != RETRY || disposed) return false
                callback?.invoke()
                return false
            }
        })
    }

    fun rememberCallback(callback: () -> Unit) {
        this.callback = callback
    }

    override fun dispose() {
        disposed = true
        callback = null
    }

    private companion object {
        const val RETRY = "conversation/retry"
    }
}
