// Stand-in for the host IDE's DiffEditorTabFilesManager: shows the diff of a ChainDiffVirtualFile (its first request)
// in a frame; a diff file with the name of one already shown replaces it.
package com.intellij.diff.editor

import com.intellij.diff.DiffDialogHints
import com.intellij.diff.DiffManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import java.util.concurrent.ConcurrentHashMap
import javax.swing.JFrame

class DiffEditorTabFilesManager(private val project: Project) {
    private val frames = ConcurrentHashMap<String, JFrame>()

    fun showDiffFile(file: VirtualFile, focusEditor: Boolean) {
        val request = (file as? ChainDiffVirtualFile)?.chain?.requests?.firstOrNull() ?: return
        frames.remove(file.name)?.dispose()
        val frame = DiffManager.getInstance().showDiff(project, request, DiffDialogHints.FRAME) ?: return
        frames[file.name] = frame
        if (focusEditor) frame.toFront()
    }

    companion object {
        @JvmStatic
        fun getInstance(project: Project): DiffEditorTabFilesManager = project.getService(DiffEditorTabFilesManager::class.java)
    }
}
