/*
 * Wraps the recent files under the JSON key "recentFiles".
 */
package com.github.cyvotia.chat.conversation.agent.context.skill.editor.files

import com.google.gson.annotations.SerializedName

data class RecentFilesResponse(
    @SerializedName("recentFiles")
    val recentFiles: List<File>,
)
