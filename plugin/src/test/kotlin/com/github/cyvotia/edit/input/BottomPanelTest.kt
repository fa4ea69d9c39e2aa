/*
 * Checks that the bottom panel's add button follows the working-set size: it turns off with the
 * limit tooltip at ten files and back on when one is removed.
 */
package com.github.cyvotia.edit.input

import com.github.cyvotia.chat.window.find
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.vfs.LocalFileSystem
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File
import javax.swing.JButton
import javax.swing.SwingUtilities

class BottomPanelTest {
    @TempDir
    lateinit var dir: File

    @Test
    fun `adding files turns off at the tenth file, and on again when one leaves`() {
        val vm = CopilotEditInputWorkingSetViewModel(ProjectManager.getInstance().loadAndOpenProject(dir.path))
        // The first JButton found in the panel is taken as the add button.
        val button = BottomPanel(vm).find<JButton>().first()
        val files = (1..10).map { LocalFileSystem.getInstance().findFileByIoFile(File(dir, "F$it.kt").apply { writeText("x") })!! }

        files.forEach(vm::addItem)
        // An empty invokeAndWait lets already queued EDT updates run, so the button state is read
        // after the panel has reacted.
        SwingUtilities.invokeAndWait {}
        assertEquals(false, button.isEnabled)
        assertEquals("Working set limit reached (maximum 10 files)", button.toolTipText)

        vm.removeItem(files[0])
        SwingUtilities.invokeAndWait {}
        assertEquals(true, button.isEnabled)
    }
}
