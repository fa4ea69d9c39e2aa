package com.github.cyvotia.chat.conversation.agent.rpc

import com.google.gson.annotations.SerializedName

/**
 * The user's answer to a confirmation request, sent with the next message.
 */
data class ConfirmationResponse(
    @SerializedName("agentSlug")
    val agentSlug: String?,
    @SerializedName("state")
    val state: String,
)
