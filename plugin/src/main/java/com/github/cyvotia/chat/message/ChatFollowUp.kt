package com.github.cyvotia.chat.message

/**
 * A question the assistant suggests asking next.
 */
data class ChatFollowUp(
    val message: String,
    val id: String,
    val type: String,
)
