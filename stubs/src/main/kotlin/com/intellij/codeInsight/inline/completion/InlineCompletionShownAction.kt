// Stand-in helper for the host IDE's inline completion actions: enabled while the editor of the event shows a
// suggestion, each acts on the editor's inline completion.
package com.intellij.codeInsight.inline.completion

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys

abstract class InlineCompletionShownAction(text: String, private val act: (InlineCompletionHandler) -> Unit) : AnAction(text) {
    private fun handler(e: AnActionEvent) = e.getData(CommonDataKeys.EDITOR)?.let { InlineCompletionHandler.getInstance(it) }

    override fun update(e: AnActionEvent) {
        e.presentation.isEnabled = handler(e)?.isShown == true
    }

    override fun actionPerformed(e: AnActionEvent) {
        handler(e)?.let(act)
    }
}
