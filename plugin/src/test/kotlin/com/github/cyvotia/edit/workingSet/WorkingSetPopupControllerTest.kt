package com.github.cyvotia.edit.workingSet

import com.github.cyvotia.chat.window.find
import com.github.cyvotia.edit.awaitTrue
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.vfs.VirtualFile
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.awt.event.KeyEvent
import java.io.File
import javax.swing.SwingUtilities

class WorkingSetPopupControllerTest {
    @TempDir
    lateinit var dir: File

    @Test
    fun `typing in the Add Files popup filters the files, and Enter adds the selected one`() {
        listOf("Alpha.kt", "Beta.kt").forEach { File(dir, it).writeText("x") }
        val project = ProjectManager.getInstance().loadAndOpenProject(dir.path)
        val added = mutableListOf<String>()
        val connection = EditFileInWorkingSetAdditionListener.register(object : EditFileInWorkingSetAdditionListener {
            override fun onWorkingSetAddition(project: Project, virtualFile: VirtualFile) {
                added += virtualFile.name
            }
        })
        try {
            val popup = WorkingSetPopupController(project, { emptyList() }).component
            val results = popup.find<WorkingSetPopupSearchResultsComponent>().single()

            SwingUtilities.invokeAndWait { popup.searchInput.text = "Bet" }
            awaitTrue { results.model.size == 1 }
            SwingUtilities.invokeAndWait {
                listOf(KeyEvent.VK_DOWN, KeyEvent.VK_ENTER).forEach { key ->
                    popup.searchInput.keyListeners.forEach { it.keyPressed(KeyEvent(popup.searchInput, KeyEvent.KEY_PRESSED, 0, 0, key, KeyEvent.CHAR_UNDEFINED)) }
                }
            }

            assertEquals(listOf("Beta.kt"), added)
        } finally {
            connection.disconnect()
        }
    }
}
