package com.github.cyvotia.completion.context.provider.command

import com.github.cyvotia.completion.context.provider.ContextItem
import com.github.cyvotia.lang.agent.rpc.JsonRpcCommand

/**
 * Sends one update of a provider's context for a document to the language server.
 */
data class ContextUpdateCommand(
    val providerId: String,
    val textDocument: ContextUpdateRequest.TextDocument,
    val items: List<ContextItem>,
) : JsonRpcCommand<Any> {
    override val commandName: String
        get() = "context/updated"
    override val responseType: Class<Any>
        get() = Any::class.java
}
