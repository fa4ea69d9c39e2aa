// Stand-in for the host IDE's DiffEditorTabFilesManager: a diff file (a ChainDiffVirtualFile, its first request) opens
// in an editor tab of the FileEditorManager, which holds it, so that it can be found and closed like a file.
package com.intellij.diff.editor

import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

class DiffEditorTabFilesManager(private val project: Project) {
    fun showDiffFile(file: VirtualFile, focusEditor: Boolean) {
        FileEditorManager.getInstance(project).openFile(file, focusEditor)
    }

    companion object {
        @JvmStatic
        fun getInstance(project: Project): DiffEditorTabFilesManager = project.getService(DiffEditorTabFilesManager::class.java)
    }
}
