package com.github.cyvotia.edit.input

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.vfs.VirtualFile

/**
 * Action to accept all changes in the diff view
 */
class AcceptAllChangesAction(
    private val file: VirtualFile,
    private val documentService: CopilotEditDocumentService
) : AnAction("Accept all", "Accept all Copilot suggested changes", AllIcons.Actions.Checked) {

    override fun actionPerformed(e: AnActionEvent) {
        documentService.acceptChanges(file)
    }

    override fun update(e: AnActionEvent) {
        // Disabled once the file is invalid or its document already equals the proposed content,
        // so the button is off when accepting has nothing left to apply.
        e.presentation.isEnabled = file.isValid && documentService.hasChanges(file)
    }

    override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.EDT
    }
}
