/*
 * A toolbar action tied to one file that asks the document service to accept every pending change
 * for it, and is enabled only while the file is valid and the service reports changes.
 */
package com.github.cyvotia.edit.input

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.vfs.VirtualFile

class AcceptAllChangesAction(
    private val file: VirtualFile,
    private val documentService: CopilotEditDocumentService
) : AnAction(
    "Accept all",
    "Accept all Copilot suggested changes",
    AllIcons.Actions.Checked
) {
    override fun actionPerformed(e: AnActionEvent) {
        documentService.acceptChanges(file)
    }

    override fun update(e: AnActionEvent) {
        e.presentation.isEnabled = file.isValid && documentService.hasChanges(file)
    }

    /**
     * The enabled state is computed on the EDT on each update.
     */
    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.EDT
}
