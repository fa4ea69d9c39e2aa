package com.github.cyvotia.completion.context.provider

/**
 * The answer to the language server's context request: the ready contexts and the ids of the providers
 * that still compute theirs and send it by update.
 */
data class ProvidedContexts(val providedContexts: List<ProvidedContext>, val updatingProviderIds: List<String> = emptyList())
