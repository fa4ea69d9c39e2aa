package com.github.cyvotia.chat.session.persistence

/**
 * Who gave a stored session its name; the value is what the store keeps.
 */
enum class PersistedChatSessionNameSource(val value: String) {
    USER("user"),
    COPILOT("copilot"),
    ;

    companion object {
        /**
         * Unknown strings give null.
         */
        fun fromString(str: String) = entries.firstOrNull { it.value == str.lowercase() }
    }
}
