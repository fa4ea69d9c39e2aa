/*
 * The JSON form of the part of a file its editor shows, from start to end.
 */
package com.github.cyvotia.chat.conversation.agent.context.skill.editor.files

import com.google.gson.annotations.SerializedName

data class VisibleRange(
    @SerializedName("start")
    val start: Position,
    @SerializedName("end")
    val end: Position,
)
