package com.github.cyvotia.inline.actions

import com.github.cyvotia.inline.CopilotInlineCompletionEvent
import com.github.cyvotia.inline.CopilotInlineCompletionState
import com.intellij.codeInsight.inline.completion.InlineCompletionHandler
import com.intellij.codeInsight.inline.completion.SwitchInlineCompletionVariantAction
import com.intellij.codeInsight.inline.completion.session.InlineCompletionContext
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys

/**
 * Shows the previous proposal. The first time for a proposal, every variant is fetched and the previous one shown;
 * after that the host switches between the fetched variants.
 */
class PrevInlineCompletionSuggestionAction : AnAction() {
    private val delegate = SwitchInlineCompletionVariantAction.Prev()

    override fun update(e: AnActionEvent) = delegate.update(e)

    override fun actionPerformed(e: AnActionEvent) {
        val editor = e.getData(CommonDataKeys.EDITOR)
        if (editor != null && InlineCompletionContext.getOrNull(editor) != null && CopilotInlineCompletionState.startCycling(editor)) {
            val event = CopilotInlineCompletionEvent.Cycling(editor) { variants -> variants.takeLast(1) + variants.dropLast(1) }
            InlineCompletionHandler.getInstance(editor)?.invoke(event)
        } else {
            delegate.actionPerformed(e)
        }
    }
}
