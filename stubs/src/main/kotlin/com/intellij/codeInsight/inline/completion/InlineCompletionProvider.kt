// Stand-in for the host IDE's InlineCompletionProvider: gives ghost-text suggestions for an editor.
package com.intellij.codeInsight.inline.completion

import com.intellij.codeInsight.inline.completion.suggestion.InlineCompletionSuggestion
import com.intellij.codeInsight.inline.completion.suggestion.InlineCompletionSuggestionUpdateManager

interface InlineCompletionProvider {
    val id: InlineCompletionProviderID
    suspend fun getSuggestion(request: InlineCompletionRequest): InlineCompletionSuggestion
    fun isEnabled(event: InlineCompletionEvent): Boolean

    /** Whether this event may replace a suggestion that is being computed or shown. */
    fun restartOn(event: InlineCompletionEvent): Boolean = false
    val insertHandler: InlineCompletionInsertHandler get() = DefaultInlineCompletionInsertHandler
    val suggestionUpdateManager: InlineCompletionSuggestionUpdateManager get() = InlineCompletionSuggestionUpdateManager.Default
}
