/*
 * Drives the Add Files popup of the working set through Swing: queries go into its search field,
 * and clicks and key presses run on the EDT. After each step the test waits for the results list
 * to settle. A listener registered for the test records every added file and is disconnected in
 * finally. The popup's supplier returns the files added so far, and the expected lists show those
 * files are left out of later results.
 */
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
import java.awt.event.MouseEvent
import java.io.File
import javax.swing.SwingUtilities

class WorkingSetPopupControllerTest {
    @TempDir
    lateinit var dir: File

    @Test
    fun `typing in the Add Files popup filters the files, and after a double-click pick Down or Up then Enter adds the first or last one`() {
        listOf("Alpha.kt", "Beta.kt", "Gamma.kt").forEach { File(dir, it).writeText("x") }
        val project = ProjectManager.getInstance().loadAndOpenProject(dir.path)
        val added = mutableListOf<VirtualFile>()
        val connection = EditFileInWorkingSetAdditionListener.register(object : EditFileInWorkingSetAdditionListener {
            override fun onWorkingSetAddition(project: Project, virtualFile: VirtualFile) {
                added += virtualFile
            }
        })
        try {
            val popup = WorkingSetPopupController(project, { added.toList() }).component
            val results = popup.find<WorkingSetPopupSearchResultsComponent>().single()
            fun type(query: String) = SwingUtilities.invokeAndWait { popup.searchInput.text = query }
            // Polls on the EDT until the names in the list model equal the given ones in order;
            // with no names it waits for an empty list.
            fun awaitResults(vararg names: String) =
                awaitTrue(onEdt = true) { (0 until results.model.size).map { results.model.getElementAt(it).name } == names.toList() }
            // Key listeners are called directly rather than through the event queue, so each key
            // is handled before invokeAndWait returns.
            fun press(vararg keys: Int) = SwingUtilities.invokeAndWait {
                keys.forEach { key ->
                    popup.searchInput.keyListeners.forEach { it.keyPressed(KeyEvent(popup.searchInput, KeyEvent.KEY_PRESSED, 0, 0, key, KeyEvent.CHAR_UNDEFINED)) }
                }
            }

            type("Bet")
            awaitResults("Beta.kt")
            SwingUtilities.invokeAndWait {
                results.selectedIndex = 0
                // A click count of 2 makes this a double-click on the selected first row.
                results.mouseListeners.forEach { it.mouseClicked(MouseEvent(results, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false)) }
            }
            awaitResults()
            // After a pick the list is refilled: Down steps to its first row and Up to its last.
            type("")
            awaitResults("Alpha.kt", "Gamma.kt")
            type("Gam")
            awaitResults("Gamma.kt")
            press(KeyEvent.VK_DOWN, KeyEvent.VK_ENTER)
            awaitResults()
            type("")
            awaitResults("Alpha.kt")
            press(KeyEvent.VK_UP, KeyEvent.VK_ENTER)

            assertEquals(listOf("Beta.kt", "Gamma.kt", "Alpha.kt"), added.map { it.name })
        } finally {
            connection.disconnect()
        }
    }
}
