// Stand-in for the host IDE's action that asks for an inline completion at the caret of the current editor.
package com.intellij.codeInsight.inline.completion

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys

class CallInlineCompletionAction : AnAction("Call Inline Completion") {
    override fun actionPerformed(e: AnActionEvent) {
        val editor = e.getData(CommonDataKeys.EDITOR) ?: return
        InlineCompletionHandler.getInstance(editor)?.invoke(InlineCompletionEvent.DirectCall(editor))
    }
}
