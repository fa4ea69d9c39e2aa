/*
 * Asks the language server to end the conversation with the given id, as "conversation/destroy";
 * the reply is a plain string.
 */
package com.github.cyvotia.chat.conversation.agent.rpc.command

import com.github.cyvotia.lang.agent.rpc.JsonRpcCommand
import com.google.gson.annotations.SerializedName

data class ConversationDestroyCommand(
    @SerializedName("conversationId")
    val conversationId: String,
) : JsonRpcCommand<String> {
    override val commandName: String
        get() = "conversation/destroy"

    override val responseType: Class<String>
        get() = String::class.java
}
