package com.github.cyvotia.chat.conversation.agent.rpc

import com.google.gson.annotations.SerializedName

/**
 * The language server's word that the user may not use chat.
 */
data class Unauthorized(
    @SerializedName("message")
    val message: String? = null,
)
