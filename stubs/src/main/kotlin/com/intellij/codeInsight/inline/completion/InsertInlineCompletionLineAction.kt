// Stand-in for the host IDE's action (id InsertInlineCompletionLineAction) that inserts the shown inline completion
// up to the end of its line (from a line break on, to the end of the next line).
package com.intellij.codeInsight.inline.completion

class InsertInlineCompletionLineAction : InlineCompletionShownAction("Insert Inline Completion Line", { handler ->
    handler.insertPart { text -> text.indexOf('\n', 1).takeIf { it > 0 } ?: text.length }
})
