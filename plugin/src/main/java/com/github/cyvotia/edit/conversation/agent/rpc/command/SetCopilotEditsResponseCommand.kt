/*
 * Defines a JSON-RPC command that carries a single enableMock flag, serialized under that name by
 * Gson, and whose reply is read as a plain String.
 */
package com.github.cyvotia.edit.conversation.agent.rpc.command

import com.github.cyvotia.lang.agent.rpc.JsonRpcCommand
import com.google.gson.annotations.SerializedName

data class SetCopilotEditsResponseCommand(
    @SerializedName("enableMock") val enableMock: Boolean = false,
) : JsonRpcCommand<String> {
    override val commandName: String
        get() = "testing/setCopilotEditsResponse"

    override val responseType: Class<String>
        get() = String::class.java
}
