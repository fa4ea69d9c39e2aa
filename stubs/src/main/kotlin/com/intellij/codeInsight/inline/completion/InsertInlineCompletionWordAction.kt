// Stand-in for the host IDE's action (id InsertInlineCompletionWordAction) that inserts the shown inline completion
// up to the end of its next word (or run of other signs).
package com.intellij.codeInsight.inline.completion

class InsertInlineCompletionWordAction : InlineCompletionShownAction("Insert Inline Completion Word", { handler ->
    handler.insertPart { Regex("""^\s*(\w+|[^\w\s]+)""").find(it)?.value?.length ?: it.length }
})
