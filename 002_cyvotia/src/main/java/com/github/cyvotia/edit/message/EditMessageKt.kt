@file:JvmName("EditMessageKt")

package com.github.cyvotia.edit.message

/** True if the message has not been soft-deleted. */
fun EditMessage.isNotDeleted(): Boolean = deletedAt == null

fun List<EditMessageContent>.toStringContent(): String = joinToString("\n") { item ->
    when (item) {
        is EditMessageContent.Markdown -> item.text
        is EditMessageContent.FileReference -> "### ${item.uri}"
    }
}
