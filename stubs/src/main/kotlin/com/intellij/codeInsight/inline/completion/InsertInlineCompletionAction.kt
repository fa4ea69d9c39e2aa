// Stand-in for the host IDE's action that inserts the shown inline completion.
package com.intellij.codeInsight.inline.completion

class InsertInlineCompletionAction : InlineCompletionShownAction("Insert Inline Completion", { it.insert() })
