package com.github.cyvotia.chat.conversation.agent.rpc.command

import com.google.gson.annotations.SerializedName

/**
 * The language server's answer to a create or turn request: the conversation and the new turn.
 */
data class ConversationResponse(
    @SerializedName("conversationId")
    val conversationId: String,
    @SerializedName("turnId")
    val turnId: String,
)
