package com.github.cyvotia.chat.session.persistence

enum class PersistedChatSessionNameSource(val value: String) {
    USER("user"), COPILOT("copilot");

    companion object {
        /**
         * Unknown strings give null.
         */
        fun fromString(str: String) = entries.firstOrNull { it.value == str.lowercase() }
    }
}
