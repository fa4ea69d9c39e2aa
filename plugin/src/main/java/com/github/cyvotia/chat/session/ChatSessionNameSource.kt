/*
 * Records who last set a session's name: the user or the assistant.
 */
package com.github.cyvotia.chat.session

enum class ChatSessionNameSource {
    USER,
    COPILOT,
    ;

    val isUser: Boolean
        get() = this == USER
    val isCopilot: Boolean
        get() = this == COPILOT
}
