package com.github.cyvotia.chat.conversation.agent.rpc

import com.google.gson.annotations.SerializedName

/**
 * A notice the language server attaches to an answer.
 */
data class ChatNotification(
    @SerializedName("severity")
    val severity: String,
    @SerializedName("message")
    val message: String,
)
