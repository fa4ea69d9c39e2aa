package com.github.cyvotia.chat.message.references

/**
 * Something a question refers to.
 */
sealed interface ChatReference

fun List<ChatReference>.toFileChatReferences(): List<FileChatReference> = filterIsInstance<FileChatReference>()
