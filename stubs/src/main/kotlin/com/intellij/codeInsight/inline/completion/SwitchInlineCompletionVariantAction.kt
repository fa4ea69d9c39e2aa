// Stand-in for the host IDE's actions that show the next or previous variant of the inline completion.
package com.intellij.codeInsight.inline.completion

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys

abstract class SwitchInlineCompletionVariantAction(private val step: Int, text: String) : AnAction(text) {
    override fun actionPerformed(e: AnActionEvent) {
        val editor = e.getData(CommonDataKeys.EDITOR) ?: return
        InlineCompletionHandler.getInstance(editor)?.switch(step)
    }

    class Next : SwitchInlineCompletionVariantAction(1, "Next Inline Completion")
    class Prev : SwitchInlineCompletionVariantAction(-1, "Previous Inline Completion")
}
