// Stand-in for the host IDE's InlineCompletionSuggestionUpdateManager: keeps a shown suggestion while the user
// types what it proposes; this host asks the provider again instead, so no member is called.
package com.intellij.codeInsight.inline.completion.suggestion

interface InlineCompletionSuggestionUpdateManager {
    object Default : InlineCompletionSuggestionUpdateManager
}
