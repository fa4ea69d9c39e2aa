package com.github.cyvotia.chat.conversation.agent.context.skill.editor.files

import com.google.gson.annotations.SerializedName

/**
 * A recently used file as the language server reads it; times are ISO-8601 in UTC.
 */
data class File(
    @SerializedName("uri")
    val uri: String,
    @SerializedName("openedAt")
    val openedAt: String,
    @SerializedName("activeAt")
    val activeAt: String,
    @SerializedName("visibleRange")
    val visibleRange: VisibleRange?,
)
