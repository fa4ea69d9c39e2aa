package com.github.cyvotia.chat.conversation.agent.rpc

import com.google.gson.annotations.SerializedName

/**
 * What the client can do for the language server: the skills it resolves.
 */
data class Capabilities(
    @SerializedName("skills")
    val skills: List<String>,
)
