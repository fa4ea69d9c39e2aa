package com.github.cyvotia.completion.context.provider

/**
 * The text of a related source, named by its URI.
 */
data class CodeSnippet(val uri: String, val value: String) : ContextItem
