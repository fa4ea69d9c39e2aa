// Stand-in for the host IDE's DebouncedInlineCompletionProvider: waits the debounce delay before it computes a
// suggestion, so a request that a newer one replaces (the host cancels it) never reaches the provider.
package com.intellij.codeInsight.inline.completion

import com.intellij.codeInsight.inline.completion.suggestion.InlineCompletionSuggestion
import com.intellij.codeInsight.inline.completion.suggestion.InlineCompletionSuggestionUpdateManager
import kotlinx.coroutines.delay
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds

abstract class DebouncedInlineCompletionProvider : InlineCompletionProvider {
    abstract override val id: InlineCompletionProviderID

    open suspend fun getDebounceDelay(request: InlineCompletionRequest): Duration = 100.milliseconds

    abstract suspend fun getSuggestionDebounced(request: InlineCompletionRequest): InlineCompletionSuggestion

    abstract override fun isEnabled(event: InlineCompletionEvent): Boolean

    override suspend fun getSuggestion(request: InlineCompletionRequest): InlineCompletionSuggestion {
        delay(getDebounceDelay(request))
        return getSuggestionDebounced(request)
    }

    override fun restartOn(event: InlineCompletionEvent): Boolean = false
    override val insertHandler: InlineCompletionInsertHandler get() = DefaultInlineCompletionInsertHandler
    override val suggestionUpdateManager: InlineCompletionSuggestionUpdateManager get() = InlineCompletionSuggestionUpdateManager.Default
}
