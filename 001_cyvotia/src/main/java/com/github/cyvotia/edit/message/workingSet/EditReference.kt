package com.github.cyvotia.edit.message.workingSet

/**
 * Something a message was sent with; files are the only kind so far.
 */
sealed interface EditReference
