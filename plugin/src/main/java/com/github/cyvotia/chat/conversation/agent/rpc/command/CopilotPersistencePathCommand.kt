package com.github.cyvotia.chat.conversation.agent.rpc.command

import com.github.cyvotia.lang.agent.rpc.JsonRpcCommand
import com.google.gson.annotations.SerializedName

/**
 * Asks the language server for the folder where conversations are stored.
 */
class CopilotPersistencePathCommand : JsonRpcCommand<CopilotPersistencePathCommand.Response> {
    override val commandName: String
        get() = "conversation/persistence"

    override val responseType: Class<Response>
        get() = Response::class.java

    data class Response(
        @SerializedName("path")
        val path: String?,
    )
}
