package com.github.cyvotia.edit.conversation.agent.rpc.command

import com.github.cyvotia.lang.agent.rpc.JsonRpcCommand
import com.google.gson.annotations.SerializedName

data class SetCopilotEditsResponseCommand(
    @SerializedName("enableMock") val enableMock: Boolean = false,
) : JsonRpcCommand<String> {
    override fun getCommandName(): String {
        return "testing/setCopilotEditsResponse"
    }

    /**
     * The reply is deserialized as a plain String, matching the JsonRpcCommand<String> type
     * argument.
     */
    override fun getResponseType(): Class<String> {
        return String::class.java
    }
}
