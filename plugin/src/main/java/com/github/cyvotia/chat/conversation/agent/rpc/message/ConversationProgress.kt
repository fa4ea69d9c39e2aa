package com.github.cyvotia.chat.conversation.agent.rpc.message

import com.google.gson.annotations.SerializedName

/**
 * A progress notification of a reply, tagged with the reply's work-done token.
 */
data class ConversationProgress(
    @SerializedName("token")
    val token: String,
    @SerializedName("value")
    val value: ConversationProgressValue,
) {
    val isBegin: Boolean
        get() = value.kind == "begin"
    val isReport: Boolean
        get() = value.kind == "report"
    val isEnd: Boolean
        get() = value.kind == "end"
}
