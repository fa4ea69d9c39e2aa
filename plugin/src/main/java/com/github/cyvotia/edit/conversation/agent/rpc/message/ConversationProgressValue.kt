/*
 * Models one progress notification inside an edit conversation turn, tagged by kind, with optional
 * reply text, files and error details. ConversationProgress delegates its phase checks here.
 */
package com.github.cyvotia.edit.conversation.agent.rpc.message

import com.github.cyvotia.edit.conversation.agent.rpc.FileInWorkingSet
import com.github.cyvotia.edit.conversation.agent.rpc.Unauthorized
import com.github.cyvotia.edit.conversation.agent.rpc.UpdatedDocument
import com.github.cyvotia.edit.conversation.agent.rpc.UpdatedDocuments
import com.google.gson.annotations.SerializedName

data class ConversationProgressValue(
    @SerializedName("kind") val kind: String,
    @SerializedName("editConversationId") val editConversationId: String,
    @SerializedName("editTurnId") val editTurnId: String,
    @SerializedName("reply") val reply: String? = null,
    @SerializedName("workingSet") val workingSet: List<FileInWorkingSet>? = null,
    @SerializedName("updatedDocuments") val updatedDocuments: List<UpdatedDocument>? = UpdatedDocuments(),
    @SerializedName("steps") val steps: List<Step>? = Steps(),
    @SerializedName("error") val error: ConversationError? = null,
    @SerializedName("unauthorized") val unauthorized: Unauthorized? = null,
    @SerializedName("hideText") val hideText: Boolean = false,
) {
    fun isBegin(): Boolean {
        // Trims and ignores case, so " BEGIN " matches; a kind outside begin, report and end makes
        // all three checks false.
        return "begin".equals(this.kind.trim(), ignoreCase = true)
    }

    fun isReport(): Boolean {
        return "report".equals(this.kind.trim(), ignoreCase = true)
    }

    fun isEnd(): Boolean {
        return "end".equals(this.kind.trim(), ignoreCase = true)
    }
}
