package com.github.cyvotia.edit.conversation.agent.rpc

import com.google.gson.annotations.SerializedName

/**
 * The language server's word that the user may not use the feature.
 */
data class Unauthorized(
    @SerializedName("message")
    val message: String? = null,
)
