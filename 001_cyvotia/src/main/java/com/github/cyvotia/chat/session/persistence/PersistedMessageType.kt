package com.github.cyvotia.chat.session.persistence

import com.github.cyvotia.chat.message.ChatMessageType

enum class PersistedMessageType {
    WELCOME,
    QUERY,
    RESPONSE,
}

fun PersistedMessageType.toChatMessageType(): ChatMessageType = ChatMessageType.valueOf(name)

fun ChatMessageType.toPersistedMessageType(): PersistedMessageType = PersistedMessageType.valueOf(name)
