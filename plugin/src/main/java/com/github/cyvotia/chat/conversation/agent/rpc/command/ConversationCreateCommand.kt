/*
 * Gathers everything the language server needs to open a conversation and sends it as
 * "conversation/create". Each field goes out under its SerializedName key. capabilities lists the
 * skill ids the client resolves, which the server may ask for through "conversation/context".
 * workDoneToken should be fresh for each call so the progress of this reply can be told apart. The
 * reply names the new conversation and its turn.
 */
package com.github.cyvotia.chat.conversation.agent.rpc.command

import com.github.cyvotia.chat.conversation.agent.rpc.Capabilities
import com.github.cyvotia.chat.conversation.agent.rpc.Document
import com.github.cyvotia.chat.conversation.agent.rpc.FileReference
import com.github.cyvotia.chat.conversation.agent.rpc.Turn
import com.github.cyvotia.lang.agent.rpc.JsonRpcCommand
import com.google.gson.annotations.SerializedName

/**
 * Starts a conversation with its earlier turns, the last of which is the new question.
 */
data class ConversationCreateCommand(
    @SerializedName("turns")
    val turns: List<Turn>,
    @SerializedName("workDoneToken")
    val workDoneToken: String,
    @SerializedName("capabilities")
    val capabilities: Capabilities,
    @SerializedName("references")
    val references: List<FileReference>,
    @SerializedName("doc")
    val doc: Document?,
    @SerializedName("ignoredSkills")
    val ignoredSkills: List<String>?,
    @SerializedName("source")
    val source: String,
    @SerializedName("workspaceFolder")
    val workspaceFolder: String?,
    @SerializedName("chatNaturalLanguage")
    val chatNaturalLanguage: String,
    @SerializedName("model")
    val model: String?,
) : JsonRpcCommand<ConversationResponse> {
    /**
     * The JSON-RPC method this command is sent as; it must match the name the language server
     * expects.
     */
    override val commandName: String
        get() = "conversation/create"

    /**
     * The type the reply is read into, matching the command's type parameter.
     */
    override val responseType: Class<ConversationResponse>
        get() = ConversationResponse::class.java
}
