package com.github.cyvotia.completion.context.provider.command

/**
 * The language server's request for the context a provider still computes for a document.
 */
data class ContextUpdateRequest(val providerId: String, val textDocument: TextDocument) {
    data class TextDocument(val uri: String)
}
