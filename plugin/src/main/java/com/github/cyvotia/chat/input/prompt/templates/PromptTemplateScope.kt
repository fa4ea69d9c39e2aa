package com.github.cyvotia.chat.input.prompt.templates

/**
 * Where a prompt template can be used, by the name the language server gives the place.
 */
enum class PromptTemplateScope(val value: String) {
    Inline("inline"),
}
