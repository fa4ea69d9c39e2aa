package com.github.cyvotia.chat.session.persistence

import com.github.cyvotia.chat.message.ChatMessageType
import kotlinx.serialization.Serializable

/**
 * Stored form of [ChatMessageType]; the two map one to one.
 */
@Serializable
enum class PersistedMessageType {
    QUERY,
    RESPONSE,
    WELCOME,
}

fun PersistedMessageType.toChatMessageType(): ChatMessageType = ChatMessageType.valueOf(name)

fun ChatMessageType.toPersistedMessageType(): PersistedMessageType = PersistedMessageType.valueOf(name)
