/*
 * Serializable edit-message content, sealed so each piece is either Markdown text or a file
 * reference.
 */
package com.github.cyvotia.edit.session.persistence

import kotlinx.serialization.Serializable

@Serializable
sealed interface PersistedEditMessageContent {
    @Serializable
    data class Markdown(val text: String) : PersistedEditMessageContent

    @Serializable
    data class FileReference(val basename: String, val uri: String) : PersistedEditMessageContent
}
