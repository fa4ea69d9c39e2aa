package com.github.cyvotia.edit.session.persistence

/**
 * Sealed, so a when over content can be exhaustive.
 */
sealed interface PersistedEditMessageContent {
    data class Markdown(val text: String) : PersistedEditMessageContent

    data class FileReference(val basename: String, val uri: String) : PersistedEditMessageContent
}
