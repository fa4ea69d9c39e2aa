/*
 * Adds the selected files as chat references and then shows the chat tool window. update shows the
 * action only when every selected item is a non-binary, non-directory file, then disables it if
 * the single current file is content excluded.
 */
package com.github.cyvotia.chat.references

import com.github.cyvotia.chat.contentExclusion.ContentExclusionStatusService
import com.github.cyvotia.platform.utils.getUri
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.LangDataKeys
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.psi.PsiManager

internal class ReferenceAction : AnAction("Reference File in Chat") {
    override fun getActionUpdateThread(): ActionUpdateThread {
        // update resolves PSI files and runs the exclusion check, so it is scheduled off the EDT.
        return ActionUpdateThread.BGT
    }

    override fun actionPerformed(e: AnActionEvent) {
        val project = e.project ?: return
        val files = e.getData(LangDataKeys.VIRTUAL_FILE_ARRAY) ?: return
        files.forEach { ChatReferenceAdditionListener.onReferenceAddition(project, it) }
        // If no tool window with this exact id is registered, show is skipped silently.
        ToolWindowManager.getInstance(project).getToolWindow("GitHub Copilot Chat")?.show()
    }

    override fun update(e: AnActionEvent) {
        val project = e.project ?: return
        val presentation = e.presentation
        val virtualFiles = e.getData(LangDataKeys.VIRTUAL_FILE_ARRAY) ?: return
        // all is true for an empty selection, so the action stays visible; one directory among
        // three files hides it.
        val visible = virtualFiles.all { file ->
            if (file.isDirectory) {
                false
            } else {
                val psiFile = PsiManager.getInstance(project).findFile(file)
                // A file without PSI or without a file type gives false here, which hides the
                // action.
                psiFile?.fileType?.isBinary == false
            }
        }
        presentation.setEnabledAndVisible(visible)

        // Disable action if current file is content excluded
        val isContentExcluded = ContentExclusionStatusService().isExcluded(e.getData(LangDataKeys.VIRTUAL_FILE)?.getUri() ?: "")
        e.presentation.isEnabled = !isContentExcluded;
        super.update(e)
    }
}
