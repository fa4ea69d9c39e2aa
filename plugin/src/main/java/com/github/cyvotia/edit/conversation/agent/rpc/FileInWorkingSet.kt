package com.github.cyvotia.edit.conversation.agent.rpc

import com.google.gson.annotations.SerializedName

/**
 * A file of the working set, as the language server takes and gives it.
 */
data class FileInWorkingSet(
    @SerializedName("uri")
    val uri: String,
)
