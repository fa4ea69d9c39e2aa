package com.github.cyvotia.chat.session

/**
 * Where a session is held, as the language server names it.
 */
enum class ChatSessionSource(val rpcValue: String) {
    PANEL("panel"),
    INLINE("inline"),
}
