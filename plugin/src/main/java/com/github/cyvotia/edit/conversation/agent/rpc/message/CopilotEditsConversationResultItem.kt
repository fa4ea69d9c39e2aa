/*
 * Holds one deserialized result item from an edit conversation; Gson maps each JSON key to a
 * property. Only the conversation id, turn id and status string are required, and the rest default
 * to null. The status string is matched against FileGenerationStatus values to sort the item into
 * the begin marker, the end marker, or anything in between.
 */
package com.github.cyvotia.edit.conversation.agent.rpc.message

import com.github.cyvotia.edit.conversation.agent.rpc.Unauthorized
import com.google.gson.annotations.SerializedName

data class CopilotEditsConversationResultItem(
    @SerializedName("editConversationId")
    val editConversationId: String,
    @SerializedName("editTurnId")
    val editTurnId: String,
    @SerializedName("fileGenerationStatus")
    val fileGenerationStatus: String,
    @SerializedName("uri")
    val uri: String? = null,
    @SerializedName("basename")
    val basename: String? = null,
    @SerializedName("editDescription")
    val editDescription: String? = null,
    @SerializedName("partialText")
    val partialText: String? = null,
    @SerializedName("languageId")
    val languageId: String? = null,
    @SerializedName("markdownCodeFence")
    val markdownCodeFence: String? = null,
    @SerializedName("rawResponse")
    val rawResponse: String? = null,
    @SerializedName("error")
    val error: EditConversationError? = null,
    @SerializedName("unauthorized")
    val unauthorized: Unauthorized? = null,
) {

    fun isBegin(): Boolean {
        // The status is trimmed and matched ignoring case, so " Edit-Conversation-Begin " still
        // counts as begin.
        return fileGenerationStatus.trim().equals(
            FileGenerationStatus.EditConversationBegin.value,
            ignoreCase = true
        )
    }

    fun isEnd(): Boolean {
        return fileGenerationStatus.trim().equals(
            FileGenerationStatus.EditConversationEnd.value,
            ignoreCase = true
        )
    }

    fun isGeneratingCodeEdits(): Boolean {
        // Any other status counts here, including "unknown" and strings that match no enum entry.
        return !isBegin() && !isEnd()
    }

}
