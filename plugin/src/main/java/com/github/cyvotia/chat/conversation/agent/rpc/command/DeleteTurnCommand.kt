/*
 * Asks the language server to delete one turn of a conversation, named by both ids, as
 * "conversation/turnDelete"; the reply is a plain string.
 */
package com.github.cyvotia.chat.conversation.agent.rpc.command

import com.github.cyvotia.lang.agent.rpc.JsonRpcCommand
import com.google.gson.annotations.SerializedName

data class DeleteTurnCommand(
    @SerializedName("conversationId")
    val conversationId: String,
    @SerializedName("turnId")
    val turnId: String,
) : JsonRpcCommand<String> {
    override val commandName: String
        get() = "conversation/turnDelete"

    override val responseType: Class<String>
        get() = String::class.java
}
