package com.github.cyvotia.completion.context.provider.command

/**
 * The files a provider gives context for, by language id.
 */
data class ContextProviderSelector(val language: String)
