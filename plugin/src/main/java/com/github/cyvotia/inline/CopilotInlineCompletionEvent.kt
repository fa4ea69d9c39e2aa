package com.github.cyvotia.inline

import com.intellij.codeInsight.inline.completion.InlineCompletionEvent
import com.intellij.codeInsight.inline.completion.suggestion.InlineCompletionVariant
import com.intellij.openapi.editor.Editor

sealed interface CopilotInlineCompletionEvent : InlineCompletionEvent {
    /**
     * The user asked for the next or previous proposal while only one was known: every variant is fetched,
     * and the rotate function puts the one to show first.
     */
    class Cycling(
        val editor: Editor,
        val rotateFunction: ((List<InlineCompletionVariant>) -> List<InlineCompletionVariant>)?,
    ) : CopilotInlineCompletionEvent
}
