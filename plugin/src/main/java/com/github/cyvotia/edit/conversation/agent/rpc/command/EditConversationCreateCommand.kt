/*
 * Builds the JSON-RPC request that starts an edit conversation from earlier turns, a working set
 * and an optional folder, language and model. Gson writes each field under its annotated name. The
 * reply is read as a list of conversation result items.
 */
package com.github.cyvotia.edit.conversation.agent.rpc.command

import com.github.cyvotia.edit.conversation.agent.rpc.FileInWorkingSet
import com.github.cyvotia.edit.conversation.agent.rpc.Turn
import com.github.cyvotia.edit.conversation.agent.rpc.message.CopilotEditsConversationResultItem
import com.github.cyvotia.edit.conversation.agent.rpc.partialResultToken
import com.github.cyvotia.lang.agent.rpc.JsonRpcCommand
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken

data class EditConversationCreateCommand(
    @SerializedName("turns")
    val turns: List<Turn>,

    @SerializedName("partialResultToken")
    val partialResultToken: String = partialResultToken(),

    @SerializedName("workingSet")
    val workingSet: List<FileInWorkingSet> = listOf(),

    @SerializedName("workspaceFolder")
    val workspaceFolder: String? = null,

    @SerializedName("userLanguage")
    val userLanguage: String? = null,

    @SerializedName("model")
    val model: String? = null,
) : JsonRpcCommand<List<CopilotEditsConversationResultItem>> {
    override val commandName: String
        get() = COMMAND_NAME

    /**
     * The rawType of this token is List itself, so the returned class carries no element type; the
     * cast only matches the declared property type.
     */
    override val responseType: Class<List<CopilotEditsConversationResultItem>>
        get() = object : TypeToken<List<CopilotEditsConversationResultItem>>() {}.rawType as Class<List<CopilotEditsConversationResultItem>>

    companion object {
        // Method name sent for this request.
        const val COMMAND_NAME = "editConversation/create"
    }
}
