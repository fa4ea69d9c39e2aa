package com.github.cyvotia.completion.context.provider

/**
 * The context items of one provider.
 */
data class ProvidedContext(val providerId: String, val items: List<ContextItem>)
