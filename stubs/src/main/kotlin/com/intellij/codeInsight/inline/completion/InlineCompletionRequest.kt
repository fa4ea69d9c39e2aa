// Stand-in for the host IDE's InlineCompletionRequest: an event with the editor and the caret offset it is for.
package com.intellij.codeInsight.inline.completion

import com.intellij.openapi.editor.Editor

class InlineCompletionRequest(val event: InlineCompletionEvent, val editor: Editor, val endOffset: Int)
