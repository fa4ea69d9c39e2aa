// Stand-in for the host IDE's InlineCompletionEvent: what made the host ask for an inline completion.
package com.intellij.codeInsight.inline.completion

import com.intellij.openapi.editor.Editor

interface InlineCompletionEvent {
    /** The user typed in the editor. */
    class DocumentChange(val editor: Editor) : InlineCompletionEvent

    /** The user asked for a completion explicitly. */
    class DirectCall(val editor: Editor) : InlineCompletionEvent

    /** The code completion popup's selection changed. */
    class LookupChange(val editor: Editor) : InlineCompletionEvent
}
