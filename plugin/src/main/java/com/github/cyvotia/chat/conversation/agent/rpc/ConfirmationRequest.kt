package com.github.cyvotia.chat.conversation.agent.rpc

import com.google.gson.annotations.SerializedName

/**
 * The agent asks the user to confirm before it goes on.
 */
data class ConfirmationRequest(
    @SerializedName("title")
    val title: String,
    @SerializedName("message")
    val message: String,
    @SerializedName("agentSlug")
    val agentSlug: String? = null,
)
