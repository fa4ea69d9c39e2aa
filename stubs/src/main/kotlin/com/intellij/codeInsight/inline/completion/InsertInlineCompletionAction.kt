// Stand-in for the host IDE's action that inserts the shown inline completion.
package com.intellij.codeInsight.inline.completion

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys

class InsertInlineCompletionAction : AnAction("Insert Inline Completion") {
    override fun actionPerformed(e: AnActionEvent) {
        val editor = e.getData(CommonDataKeys.EDITOR) ?: return
        InlineCompletionHandler.getInstance(editor)?.insert()
    }
}
