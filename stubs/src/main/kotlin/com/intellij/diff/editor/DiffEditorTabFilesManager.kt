// Stand-in for the host IDE's DiffEditorTabFilesManager: shows the diff of a ChainDiffVirtualFile (its first request).
package com.intellij.diff.editor

import com.intellij.diff.DiffDialogHints
import com.intellij.diff.DiffManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

class DiffEditorTabFilesManager(private val project: Project) {
    fun showDiffFile(file: VirtualFile, focusEditor: Boolean) {
        val request = (file as? ChainDiffVirtualFile)?.chain?.requests?.firstOrNull() ?: return
        DiffManager.getInstance().showDiff(project, request, DiffDialogHints.FRAME)?.also { if (focusEditor) it.toFront() }
    }

    companion object {
        @JvmStatic
        fun getInstance(project: Project): DiffEditorTabFilesManager = project.getService(DiffEditorTabFilesManager::class.java)
    }
}
