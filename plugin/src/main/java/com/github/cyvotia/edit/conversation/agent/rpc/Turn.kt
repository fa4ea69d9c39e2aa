package com.github.cyvotia.edit.conversation.agent.rpc

import com.google.gson.annotations.SerializedName

/**
 * One earlier exchange of a conversation: the request, and its response once there is one.
 */
data class Turn(
    @SerializedName("request")
    val request: String,
    @SerializedName("response")
    var response: String? = null,
)
