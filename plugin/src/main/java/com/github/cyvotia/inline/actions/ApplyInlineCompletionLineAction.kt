package com.github.cyvotia.inline.actions

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent

/**
 * Inserts the next line of the shown proposal through the host's action of that id, when the host has it;
 * enabled as that action is.
 */
class ApplyInlineCompletionLineAction : AnAction() {
    private val delegate get() = ActionManager.getInstance().getAction("InsertInlineCompletionLineAction")

    override fun update(e: AnActionEvent) {
        e.presentation.isEnabled = delegate != null
        delegate?.update(e)
    }

    override fun actionPerformed(e: AnActionEvent) {
        delegate?.actionPerformed(e)
    }
}
