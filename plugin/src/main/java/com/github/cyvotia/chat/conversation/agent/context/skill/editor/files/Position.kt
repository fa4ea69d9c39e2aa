/*
 * A line and character in a file, in the JSON form the language server reads.
 */
package com.github.cyvotia.chat.conversation.agent.context.skill.editor.files

import com.google.gson.annotations.SerializedName

data class Position(
    @SerializedName("line")
    val line: Int,
    @SerializedName("character")
    val character: Int,
)
