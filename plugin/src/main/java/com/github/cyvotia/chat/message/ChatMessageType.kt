package com.github.cyvotia.chat.message

/**
 * Who a message of a conversation comes from: the user's question, the answer, or the greeting.
 */
enum class ChatMessageType {
    QUERY,
    RESPONSE,
    WELCOME,
}
