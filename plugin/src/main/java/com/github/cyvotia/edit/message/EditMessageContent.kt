package com.github.cyvotia.edit.message

/**
 * Represents the different content types that can appear within an [EditMessage].
 *
 * A message can be a plain text markdown block or a block that references a file.
 */
sealed interface EditMessageContent {
    /**
     * A markdown block. The [text] may contain markdown formatting
     * (headers, lists, inline code, fenced code blocks, …).
     */
    data class Markdown(val text: String) : EditMessageContent

    /**
     * A reference to a file.
     * The [basename] is displayed to the user and the [uri] identifies the file.
     */
    data class FileReference(val basename: String, val uri: String) : EditMessageContent
}
