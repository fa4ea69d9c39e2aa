package com.github.cyvotia.edit.conversation.agent.rpc.message

import com.google.gson.annotations.SerializedName

/**
 * Gson fills this class without calling its constructor, so defaults are skipped and an absent
 * field can arrive as null even when typed non-null. The status stays a raw String, so values
 * outside FileGenerationStatus are kept as they are.
 */
data class CopilotEditsConversationResultItem(
    /**
     * The edit conversation ID.
     */
    @SerializedName("editConversationId")
    val editConversationId: String,

    /**
     * The edit turn ID.
     */
    @SerializedName("editTurnId")
    val editTurnId: String,

    /**
     * The file generation status.
     */
    @SerializedName("fileGenerationStatus")
    val fileGenerationStatus: String,

    /**
     * The uri of the file that was edited.
     */
    @SerializedName("uri")
    val uri: String? = null,

    /**
     * The name of the file that was edited.
     */
    @SerializedName("filename")
    val filename: String? = null,

    /**
     * The edit description.
     */
    @SerializedName("editDescription")
    val editDescription: String? = null,

    /**
     * The edit plan schema.
     */
    @SerializedName("partialText")
    val partialText: String? = null,

    /**
     * The LSP langID of the file
     */
    @SerializedName("languageId")
    val languageId: String? = null,

    /**
     * The markdown code fence used in the code block, usually like this ```ts title="filename" startLine=21 endLine=41
     */
    @SerializedName("markdownCodeFence")
    val markdownCodeFence: String? = null,

    @SerializedName("rawResponse")
    val rawResponse: String? = null,
)
