package com.github.cyvotia.edit.workingSet

import com.github.cyvotia.chat.contentExclusion.ContentExclusionStatusService
import com.github.cyvotia.platform.utils.getUri
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.LangDataKeys
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.psi.PsiManager

class WorkingSetAction: AnAction("Add File to Working Set in Edits") {

    /**
     * Runs update() on a background thread, where the PSI lookup for each selected file is
     * allowed.
     */
    override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.BGT
    }

    override fun actionPerformed(e: AnActionEvent) {
        val project = e.project ?: return
        // Without a project or a file selection nothing happens, and the chat tool window is not
        // shown.
        val virtualFiles = e.getData(LangDataKeys.VIRTUAL_FILE_ARRAY) ?: return
        virtualFiles.forEach{ file ->
            EditFileInWorkingSetAdditionListener.onWorkingSetAddition(project, file)
        }
        ToolWindowManager.getInstance(project).getToolWindow("GitHub Copilot Chat")?.show()
    }

    override fun update(e: AnActionEvent) {
        val project = e.project ?: return
        e.presentation.apply {
            // This return leaves update() entirely, skipping super.update. An empty selection
            // passes all() and stays enabled.
            val files = e.getData(LangDataKeys.VIRTUAL_FILE_ARRAY) ?: return
            isEnabledAndVisible = files.all { file ->
                !file.isDirectory && PsiManager.getInstance(project).findFile(file)?.fileType?.isBinary == false
            }
        }
        val currentFile = e.getData(LangDataKeys.VIRTUAL_FILE)
        val uri = currentFile?.let { getUri(it) } ?: ""
        // Only enabled is overwritten, so a file check that hid the action still hides it.
        e.presentation.isEnabled = !ContentExclusionStatusService().isExcluded(uri)
        super.update(e)
    }
}
