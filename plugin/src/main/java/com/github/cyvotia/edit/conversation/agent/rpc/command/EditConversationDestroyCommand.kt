/*
 * Builds the JSON-RPC request that ends an edit conversation, found by its id, and expects a
 * String reply.
 */
package com.github.cyvotia.edit.conversation.agent.rpc.command

import com.github.cyvotia.lang.agent.rpc.JsonRpcCommand
import com.google.gson.annotations.SerializedName

/**
 * The id has no default, so every caller must supply it.
 */
data class EditConversationDestroyCommand(
    @SerializedName("editConversationId")
    val editConversationId: String
) : JsonRpcCommand<String> {

    override val commandName: String
        get() = COMMAND_NAME
    override val responseType: Class<String>
        get() = String::class.java

    companion object {
        const val COMMAND_NAME = "editConversation/destroy"
    }
}
