package com.github.cyvotia.chat.conversation.agent.rpc.command

import com.google.gson.annotations.SerializedName

/**
 * A slash command the language server offers ("/explain"), with the places it can be used.
 */
data class ConversationPromptTemplate(
    @SerializedName("id")
    val id: String,
    @SerializedName("shortDescription")
    val shortDescription: String,
    @SerializedName("scopes")
    val scopes: Collection<String>,
)
