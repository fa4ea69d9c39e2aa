package com.github.cyvotia.chat.conversation.agent.rpc.command

import com.google.gson.annotations.SerializedName

/**
 * A model's policy as the language server gives it: the terms the user must accept.
 */
data class CopilotModelPolicy(
    @SerializedName("state")
    val state: String? = null,
    @SerializedName("terms")
    val terms: String? = null,
)
