package com.github.cyvotia.chat.conversation.agent.rpc

import com.google.gson.annotations.SerializedName

/**
 * A file the user referenced in a question.
 */
data class FileReference(
    @SerializedName("type")
    val type: String = "file",
    @SerializedName("uri")
    val uri: String,
)
