package com.github.cyvotia.chat.conversation.agent.rpc

import com.google.gson.annotations.SerializedName

/**
 * The file open in the editor when a request is sent.
 */
data class Document(
    @SerializedName("uri")
    val uri: String,
)
