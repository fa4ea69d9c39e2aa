package com.github.cyvotia.edit.message.workingSet

/**
 * A file of the working set that a message was sent with, by its URI.
 */
data class FileEditReference(val uri: String) : EditReference
