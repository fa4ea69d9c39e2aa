/*
 * Asks one more question in an existing conversation, named by the conversationId of an earlier
 * ConversationResponse, and sends it as "conversation/turn". Unlike create, it carries only the
 * new message rather than all turns. It may also carry the follow-up the question was picked from
 * and the user's answer to a confirmation request. The reply gives the conversation and the new
 * turn ids.
 */
package com.github.cyvotia.chat.conversation.agent.rpc.command

import com.github.cyvotia.chat.conversation.agent.rpc.ConfirmationResponse
import com.github.cyvotia.chat.conversation.agent.rpc.Document
import com.github.cyvotia.chat.conversation.agent.rpc.FileReference
import com.github.cyvotia.chat.conversation.agent.rpc.PartialFollowUp
import com.github.cyvotia.lang.agent.rpc.JsonRpcCommand
import com.google.gson.annotations.SerializedName

/**
 * Asks the next question of a conversation.
 */
data class ConversationTurnCommand(
    @SerializedName("conversationId")
    val conversationId: String,
    @SerializedName("message")
    val message: String,
    @SerializedName("workDoneToken")
    val workDoneToken: String,
    @SerializedName("doc")
    val doc: Document?,
    @SerializedName("workspaceFolder")
    val workspaceFolder: String?,
    @SerializedName("followUp")
    val followUp: PartialFollowUp?,
    @SerializedName("references")
    val references: List<FileReference>,
    @SerializedName("ignoredSkills")
    val ignoredSkills: List<String>?,
    @SerializedName("confirmationResponse")
    val confirmationResponse: ConfirmationResponse?,
    @SerializedName("model")
    val model: String?,
) : JsonRpcCommand<ConversationResponse> {
    /**
     * The method name; it must match the language server's.
     */
    override val commandName: String
        get() = "conversation/turn"

    /**
     * The reply is read as the conversation and turn ids.
     */
    override val responseType: Class<ConversationResponse>
        get() = ConversationResponse::class.java
}
