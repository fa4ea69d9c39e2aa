package com.github.cyvotia.chat.message

/**
 * Whether an answer came through; only answers that did are sent back as earlier turns.
 */
enum class ChatMessageStatus {
    OK,
    ERROR,
    CANCELLED,
    ;

    val isOk: Boolean
        get() = this == OK
}
