/*
 * True while a message's deletedAt is null, meaning it is not marked deleted.
 */
package com.github.cyvotia.chat.message

fun isNotDeleted(message: ChatMessage): Boolean = message.deletedAt == null
