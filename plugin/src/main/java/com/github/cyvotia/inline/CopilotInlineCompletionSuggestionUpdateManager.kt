package com.github.cyvotia.inline

import com.intellij.codeInsight.inline.completion.suggestion.InlineCompletionSuggestionUpdateManager

/**
 * Keeps the host's handling of a shown proposal while the user types.
 */
class CopilotInlineCompletionSuggestionUpdateManager : InlineCompletionSuggestionUpdateManager {
    companion object {
        val INSTANCE = CopilotInlineCompletionSuggestionUpdateManager()
    }
}
