/*
 * Wraps a token and a batch of result items, and classifies the whole batch by its first item
 * alone. An empty batch is never begin, end or generating.
 */
package com.github.cyvotia.edit.conversation.agent.rpc.message

import com.google.gson.annotations.SerializedName

data class CopilotEditsConversationResultProgress(
    @SerializedName("token")
    val token: String,
    @SerializedName("value")
    val value: List<CopilotEditsConversationResultItem>
) {

    fun isEmptyProgress(): Boolean {
        return value.isEmpty()
    }

    fun isBegin(): Boolean {
        return if (value.isNotEmpty()) {
            return value[0].isBegin()
        } else {
            false
        }
    }

    fun isEnd(): Boolean {
        return if (value.isNotEmpty()) {
            return value[0].isEnd()
        } else {
            false
        }
    }

    fun isGeneratingCodeEdits(): Boolean {
        return if (value.isNotEmpty()) {
            // A batch whose first item is a begin marker is not generating, even if later items
            // are.
            !isBegin() && !isEnd()
        } else {
            false
        }
    }

}
