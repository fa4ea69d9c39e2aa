/*
 * Runs the conversation/preconditions request through the agent and turns each result's status
 * string into a ChatPreconditionStatus. The resulting ChatPreconditions go to every registered
 * listener on the EDT. Listeners stay registered until their Subscription is called.
 * refreshPreconditions may run any number of times, and each answer reaches the listeners
 * registered when it is delivered.
 */
package com.github.cyvotia.chat.precondition

import com.github.cyvotia.lang.agent.CopilotAgentProcessService
import com.github.cyvotia.lang.agent.rpc.JsonRpcCommand
import com.google.gson.annotations.SerializedName
import com.intellij.openapi.application.ApplicationManager
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Asks the language server whether chat can start, and tells the subscribers each answer.
 */
class ChatPreconditionsService(
    private val agent: CopilotAgentProcessService = CopilotAgentProcessService.getInstance(),
) {
    /**
     * A copy-on-write list, so publishing can iterate while a listener subscribes or unsubscribes
     * on another thread without a concurrent-modification failure.
     */
    private val listeners = CopyOnWriteArrayList<(ChatPreconditions) -> Unit>()

    fun interface Subscription {
        fun unsubscribe()
    }

    fun subscribeToPreconditions(listener: (ChatPreconditions) -> Unit): Subscription {
        listeners += listener
        // Removes by equality of the lambda, and only the first occurrence; a listener subscribed
        // twice still gets answers after one unsubscribe.
        return Subscription { listeners -= listener }
    }

    /**
     * The subscribers and then the callback get the answer on the EDT; a failed request counts as
     * unknown.
     */
    fun refreshPreconditions(callback: () -> Unit) {
        agent.executeCommand(PreconditionsCommand())
            .onSuccess { response -> publish(ChatPreconditions(response.results.map { ChatPreconditions.Result(it.type, ChatPreconditionStatus.fromString(it.status)) }), callback) }
            .onError { publish(ChatPreconditions.UNKNOWN, callback) }
    }

    /**
     * invokeLater queues the delivery, so refreshPreconditions returns first, and listeners always
     * run before the callback.
     */
    private fun publish(preconditions: ChatPreconditions, callback: () -> Unit) = ApplicationManager.getApplication().invokeLater {
        listeners.forEach { it(preconditions) }
        callback()
    }

    private class PreconditionsCommand : JsonRpcCommand<PreconditionsCommand.Response> {
        override val commandName: String
            get() = "conversation/preconditions"

        override val responseType: Class<Response>
            get() = Response::class.java

        data class Response(@SerializedName("results") val results: List<Result>)

        data class Result(@SerializedName("type") val type: String, @SerializedName("status") val status: String)
    }
}
