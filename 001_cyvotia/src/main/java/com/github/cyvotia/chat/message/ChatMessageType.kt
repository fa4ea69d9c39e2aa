package com.github.cyvotia.chat.message

enum class ChatMessageType {
    WELCOME,
    QUERY,
    RESPONSE,
}
