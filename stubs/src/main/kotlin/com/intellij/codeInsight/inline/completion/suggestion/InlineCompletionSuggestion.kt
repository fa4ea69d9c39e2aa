// Stand-in for the host IDE's InlineCompletionSuggestion: the variants a provider proposes.
package com.intellij.codeInsight.inline.completion.suggestion

interface InlineCompletionSuggestion {
    suspend fun getVariants(): List<InlineCompletionVariant>

    object Empty : InlineCompletionSuggestion {
        override suspend fun getVariants(): List<InlineCompletionVariant> = emptyList()
    }
}
