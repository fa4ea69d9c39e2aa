package com.github.cyvotia.inline.actions

import com.intellij.codeInsight.inline.completion.CallInlineCompletionAction
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent

/**
 * Asks for proposals at the caret, as the host's action does.
 */
class DirectCallInlineCompletionAction : AnAction() {
    private val delegate = CallInlineCompletionAction()

    override fun actionPerformed(e: AnActionEvent) = delegate.actionPerformed(e)
}
