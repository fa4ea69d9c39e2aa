package com.github.cyvotia.chat.conversation.agent.rpc.message

import com.google.gson.annotations.SerializedName

data class ConversationError(
    @SerializedName("message")
    val message: String,
    @SerializedName("responseIsIncomplete")
    val responseIsIncomplete: Boolean? = null,
    @SerializedName("responseIsFiltered")
    val responseIsFiltered: Boolean? = null,
    @SerializedName("code")
    val code: Int? = null,
    @SerializedName("reason")
    val reason: String? = null,
)
