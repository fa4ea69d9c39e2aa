package com.github.cyvotia.chat.conversation.agent.rpc

import com.google.gson.annotations.SerializedName

/**
 * One earlier exchange of a conversation, with the agent it was addressed to.
 */
data class Turn(
    @SerializedName("request")
    val request: String,
    @SerializedName("response")
    var response: String? = null,
    @SerializedName("agentSlug")
    var agentSlug: String? = null,
)
