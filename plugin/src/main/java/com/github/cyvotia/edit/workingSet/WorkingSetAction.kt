/*
 * Handles the action that adds the selected files to the Edits working set and then brings up the
 * chat tool window. The action passes each selected file to EditFileInWorkingSetAdditionListener
 * one by one. The update step runs before the action is offered, and it decides visibility from
 * the file types and enablement from content exclusion.
 */
package com.github.cyvotia.edit.workingSet

import com.github.cyvotia.chat.contentExclusion.ContentExclusionStatusService
import com.github.cyvotia.platform.utils.getUri
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.LangDataKeys
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.psi.PsiManager

/**
 * Plugin action to add multiple files to the Edits working set.
 */
class WorkingSetAction : AnAction("Add File to Working Set in Edits") {
    /**
     * Returning BGT makes the platform call update on a background thread, where the PSI lookups
     * below are run.
     */
    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

    override fun actionPerformed(e: AnActionEvent) {
        val project = e.project ?: return
        val files = e.getData(LangDataKeys.VIRTUAL_FILE_ARRAY) ?: return
        files.forEach {
            // Each file is reported on its own, so a multi-file selection produces one addition
            // call per file.
            EditFileInWorkingSetAdditionListener.onWorkingSetAddition(project, it)
        }
        // Show the Copilot Chat tool window
        val toolWindowManager = ToolWindowManager.getInstance(project)
        val editsToolWindow = toolWindowManager.getToolWindow("GitHub Copilot Chat")
        editsToolWindow?.show()
    }

    override fun update(e: AnActionEvent) {
        val project = e.project ?: return

        val presentation = e.presentation
        val files = e.getData(LangDataKeys.VIRTUAL_FILE_ARRAY) ?: return

        // Visible only when every selected file is a non-directory with a PSI file whose type is
        // not binary; a file with no PSI file counts as not allowed.
        presentation.isEnabledAndVisible = files.all { vFile ->
            if (vFile.isDirectory) return@all false
            val psiFile = PsiManager.getInstance(project).findFile(vFile)
            psiFile?.fileType?.let { !it.isBinary } ?: false
        }

        // The enabled flag is then set again, this time from the content-exclusion status of the
        // current file's URI.
        val currentFile = e.getData(LangDataKeys.VIRTUAL_FILE)
        val uri = currentFile?.getUri() ?: ""
        val service = ContentExclusionStatusService()
        e.presentation.isEnabled = !service.isExcluded(uri)

        super.update(e)
    }
}
