package com.github.cyvotia.edit.session.persistence

enum class PersistedEditSessionNameSource (val value: String) {
    USER ("user"), COPILOT ("copilot");

    companion object {
        /**
         * Matching ignores case; unknown strings give null instead of throwing.
         */
        fun fromString(str: String) = when (str.lowercase()) {
            USER.value -> USER
            COPILOT.value -> COPILOT
            else -> null
        }
    }
}
