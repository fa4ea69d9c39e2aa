/*
 * Named model usage areas, each with a fixed lowercase hyphenated string form returned by
 * toString.
 */
package com.github.cyvotia.chat.input

enum class ModelScope {
    CHAT_PANEL,
    INLINE,
    COMPLETION,
    EDIT_PANEL;

    override fun toString(): String {
        return when (this) {
            CHAT_PANEL -> "chat-panel"
            INLINE -> "inline"
            COMPLETION -> "completion"
            EDIT_PANEL -> "edit-panel"
        }
    }
}
