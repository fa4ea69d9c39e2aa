package com.github.cyvotia.chat.conversation.agent.rpc.command

import com.github.cyvotia.lang.agent.rpc.JsonRpcCommand
import com.google.gson.annotations.SerializedName

/**
 * Sets the user's policy for a model; the language server answers "OK".
 */
data class CopilotSetModelPolicyCommand(
    @SerializedName("modelPolicyModel")
    val modelPolicyModel: String,
    @SerializedName("modelPolicyState")
    val modelPolicyState: String,
) : JsonRpcCommand<String> {
    override val commandName: String
        get() = "copilot/setModelPolicy"

    override val responseType: Class<String>
        get() = String::class.java
}
