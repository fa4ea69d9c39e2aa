package com.github.cyvotia.settings.completionModel

/** A model the language server offers, with the scopes it serves. */
data class CompletionModel(val id: String, val modelName: String, val scopes: List<String>)
