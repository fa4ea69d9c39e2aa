package com.github.cyvotia.completion.context.provider.java

/**
 * Value class pairing a file string with a text string, compared by content.
 */
data class LocalJavaImport(val file: String, val text: String)
