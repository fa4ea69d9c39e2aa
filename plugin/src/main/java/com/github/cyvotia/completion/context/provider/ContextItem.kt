package com.github.cyvotia.completion.context.provider

/**
 * One piece of completion context a provider hands to the language server.
 */
sealed interface ContextItem
