/*
 * Tests the project-view action that puts selected files into the working set. Events are built as
 * a project-view popup would send them, with the project and the chosen files passed in through a
 * SimpleDataContext. One test runs the action and compares the edit session's working set; the
 * other runs only update on a folder.
 */
package com.github.cyvotia.edit.workingSet

import com.github.cyvotia.edit.withEditSessions
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.impl.SimpleDataContext
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File

class WorkingSetActionTest {
    @TempDir
    lateinit var dir: File

    private fun event(project: Project, vararg files: VirtualFile) = AnActionEvent(
        SimpleDataContext(mapOf(CommonDataKeys.PROJECT.name to project, CommonDataKeys.VIRTUAL_FILE_ARRAY.name to arrayOf(*files))),
        Presentation(),
        "ProjectViewPopup",
    )

    @Test
    fun `the selected files join the working set of the project's edit session`() {
        val project = ProjectManager.getInstance().loadAndOpenProject(dir.path)
        val files = listOf("A.kt", "B.kt").map { LocalFileSystem.getInstance().findFileByIoFile(File(dir, it).apply { writeText("x") })!! }
        // The check stays inside the block so it reads the working set of the manager the block
        // hands in.
        withEditSessions(project) { manager ->
            WorkingSetAction().actionPerformed(event(project, *files.toTypedArray()))

            // Compared as sets, so the order in which the files were selected does not matter.
            assertEquals(files.toSet(), manager.currentEditSessionController.currentWorkingSet)
        }
    }

    @Test
    fun `a folder in the selection hides the action`() {
        val project = ProjectManager.getInstance().loadAndOpenProject(dir.path)
        val folder = LocalFileSystem.getInstance().findFileByIoFile(File(dir, "src").apply { mkdir() })!!
        val event = event(project, folder)

        WorkingSetAction().update(event)

        assertFalse(event.presentation.isVisible)
    }
}
