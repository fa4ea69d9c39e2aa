/*
 * Builds the JSON-RPC request that sends one more user message into an existing edit conversation,
 * found by editConversationId. It can also carry a working set, folder and model. Unlike the
 * create request, it sends a single message instead of turns and has no user language. Results
 * come back as the same list of result items.
 */
package com.github.cyvotia.edit.conversation.agent.rpc.command

import com.github.cyvotia.edit.conversation.agent.rpc.FileInWorkingSet
import com.github.cyvotia.edit.conversation.agent.rpc.message.CopilotEditsConversationResultItem
import com.github.cyvotia.edit.conversation.agent.rpc.partialResultToken
import com.github.cyvotia.lang.agent.rpc.JsonRpcCommand
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken

data class EditConversationTurnCommand(
    @SerializedName("message")
    val message: String,

    @SerializedName("editConversationId")
    val editConversationId: String,

    @SerializedName("partialResultToken")
    val partialResultToken: String = partialResultToken(),

    @SerializedName("workingSet")
    val workingSet: List<FileInWorkingSet> = emptyList(),

    @SerializedName("workspaceFolder")
    val workspaceFolder: String? = null,

    @SerializedName("model")
    val model: String? = null,
) : JsonRpcCommand<List<CopilotEditsConversationResultItem>> {
    override val commandName: String
        get() = COMMAND_NAME

    /**
     * As in the create request, this is the plain List class with no element type.
     */
    override val responseType: Class<List<CopilotEditsConversationResultItem>>
        get() = object : TypeToken<List<CopilotEditsConversationResultItem>>() {}.rawType as Class<List<CopilotEditsConversationResultItem>>

    companion object {
        const val COMMAND_NAME = "editConversation/turn"
    }
}
