/*
 * Records who named an edit session as a string-backed enum and maps it one-to-one to and from
 * EditSessionNameSource.
 */
package com.github.cyvotia.edit.session.persistence

import com.github.cyvotia.edit.session.EditSessionNameSource

enum class PersistedEditSessionNameSource (val value: String) {
    USER ("user"), COPILOT ("copilot");

    companion object {
        /**
         * Input is lowercased first, so "Copilot" gives COPILOT; unrecognised text returns null
         * instead of throwing.
         */
        fun fromString(str: String) = when (str.lowercase()) {
            USER.value -> USER
            COPILOT.value -> COPILOT
            else -> null
        }
    }
}

fun PersistedEditSessionNameSource.toEditSessionNameSource(): EditSessionNameSource = when(this) {
    PersistedEditSessionNameSource.USER -> EditSessionNameSource.USER
    PersistedEditSessionNameSource.COPILOT -> EditSessionNameSource.COPILOT
}

fun EditSessionNameSource.toPersistedEditSessionNameSource() = when(this) {
    EditSessionNameSource.USER -> PersistedEditSessionNameSource.USER
    EditSessionNameSource.COPILOT -> PersistedEditSessionNameSource.COPILOT
}
