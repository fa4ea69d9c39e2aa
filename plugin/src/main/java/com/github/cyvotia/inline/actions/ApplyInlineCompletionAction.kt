/*
 * Forwards both the enabled-state update and the execution to one host insert action, so that this
 * action behaves exactly like it.
 */
package com.github.cyvotia.inline.actions

import com.intellij.codeInsight.inline.completion.InsertInlineCompletionAction
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent

/**
 * Inserts the shown proposal, as the host's action does.
 */
class ApplyInlineCompletionAction : AnAction() {
    /**
     * Created once for each action instance and reused for every event.
     */
    private val delegate = InsertInlineCompletionAction()

    override fun update(e: AnActionEvent) = delegate.update(e)

    override fun actionPerformed(e: AnActionEvent) = delegate.actionPerformed(e)
}
