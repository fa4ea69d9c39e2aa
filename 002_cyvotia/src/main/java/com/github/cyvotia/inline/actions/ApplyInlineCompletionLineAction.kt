package com.github.cyvotia.inline.actions

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent

/**
 * Inserts the next line of the shown proposal through the host's action of that id, when the host has it.
 */
class ApplyInlineCompletionLineAction : AnAction() {
    override fun actionPerformed(e: AnActionEvent) {
        ActionManager.getInstance().getAction("InsertInlineCompletionLineAction")?.actionPerformed(e)
    }
}
