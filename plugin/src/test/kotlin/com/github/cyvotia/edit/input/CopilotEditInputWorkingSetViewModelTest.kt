/*
 * Exercises CopilotEditInputWorkingSetViewModel on a freshly opened project. The tests cover
 * adding and removing files with their events, the limit of ten files, and proposals recorded by
 * markItemUpdated and then accepted, discarded or typed in by hand. They also cover the diff tabs
 * that showDiff opens and the header built from the set. Files are real files in the temporary
 * folder, and their text is read through FileDocumentManager, so the checks see the document
 * rather than the disk.
 */
package com.github.cyvotia.edit.input

import com.github.cyvotia.chat.window.find
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.components.JBLabel
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File
import javax.swing.JButton

class CopilotEditInputWorkingSetViewModelTest {
    @TempDir
    lateinit var dir: File

    /**
     * Lazy, so the project opens on first use, after JUnit has filled dir.
     */
    private val project by lazy { ProjectManager.getInstance().loadAndOpenProject(dir.path) }
    private val vm by lazy { CopilotEditInputWorkingSetViewModel(project) }

    private fun file(name: String, text: String = "text of $name\n"): VirtualFile =
        LocalFileSystem.getInstance().findFileByIoFile(File(dir, name).apply { writeText(text) })!!

    /**
     * Reads the in-memory document, so accepted changes show even without a save.
     */
    private fun text(file: VirtualFile) = FileDocumentManager.getInstance().getDocument(file)!!.text

    @Test
    fun `files are added once, removed, and the set stops at ten files`() {
        val added = mutableListOf<String>()
        val removed = mutableListOf<String>()
        vm.subscribe(CopilotEditInputWorkingSetViewModel.Topic.ItemAdded) { added.add(it.name) }
        vm.subscribe(CopilotEditInputWorkingSetViewModel.Topic.ItemRemoved) { removed.add(it.name) }
        val files = (1..11).map { file("F$it.kt") }

        vm.addItem(files[0])
        // The duplicate add raises no second ItemAdded event.
        vm.addItem(files[0])
        // F2 to F10 fill the set to ten; F11 would be the eleventh and is refused, so ItemAdded
        // fires ten times in all.
        files.drop(1).forEach(vm::addItem)
        vm.removeItem(files[0])
        vm.removeItem(files[0])

        assertEquals((1..10).map { "F$it.kt" }, added)
        assertEquals(listOf("F1.kt"), removed)
        // subList(1, 10) is F2 to F10 in insertion order; F11 stays out even after F1 left.
        assertEquals(files.subList(1, 10), vm.workingSetFiles)
    }

    @Test
    fun `an accepted proposal replaces the document text, a discarded one leaves it, and each closes its diff`() {
        val accepted = file("A.kt", "val a = 1\n")
        val discarded = file("B.kt", "val b = 1\n")
        listOf(accepted, discarded).forEach(vm::addItem)
        vm.markItemUpdated(accepted, "val a = 2\n")
        vm.markItemUpdated(discarded, "val b = 2\n")
        assertTrue(vm.hasPendingUpdates)
        // Showing A's diff twice opens a single tab, as the titles check.
        listOf(accepted, accepted, discarded).forEach(vm::showDiff)
        val diffs = FileEditorManager.getInstance(project).component
        assertEquals(listOf("Copilot Edit Changes: A.kt", "Copilot Edit Changes: B.kt"), (0 until diffs.tabCount).map(diffs::getTitleAt))

        vm.acceptChanges(accepted)
        vm.discardChanges(discarded)

        assertEquals("val a = 2\n", text(accepted))
        assertEquals("val b = 1\n", text(discarded))
        assertFalse(vm.hasPendingUpdates)
        assertFalse(vm.documentService.hasChanges(discarded))
        // Resolving each proposal closed its diff tab.
        assertEquals(0, diffs.tabCount)
    }

    @Test
    fun `typing a proposal whose diff was shown again after its tab closed accepts it once`() {
        val file = file("F.kt", "val f = 1\n")
        vm.addItem(file)
        vm.markItemUpdated(file, "val f = 2\n")
        val resolved = mutableListOf<String>()
        vm.subscribe(CopilotEditInputWorkingSetViewModel.Topic.ItemUpdateResolved) { resolved.add(it.name) }
        val editors = FileEditorManager.getInstance(project)
        vm.showDiff(file)
        // After its tab is closed, the same pending proposal's diff is shown a second time.
        editors.closeFile(editors.selectedEditor!!.file!!)
        vm.showDiff(file)

        val document = FileDocumentManager.getInstance().getDocument(file)!!
        // Typing the proposed text, then the old one, then the proposed one again must resolve the
        // item once, not once per match.
        listOf("val f = 2\n", "val f = 1\n", "val f = 2\n").forEach(document::setText)

        assertEquals(listOf("F.kt"), resolved)
    }

    @Test
    fun `a header made for a working set that holds files shows their count and the actions on them`() {
        val files = listOf(file("G.kt"), file("H.kt"))
        files.forEach(vm::addItem)
        vm.markItemUpdated(files[0], "val g = 2\n")

        // Built after the set is filled, so the header starts from two files, one with a pending
        // proposal.
        val header = HeaderPanel(vm)

        assertEquals("Working set (2 files)", header.find<JBLabel>().single().text)
        assertEquals(listOf("Accept All", "Discard All", null), header.find<JButton>().map { it.text }) // null: the Clear icon
    }

    @Test
    fun `a proposal equal to the file's text is not a pending change`() {
        val same = file("C.kt", "val c = 1\n")
        vm.addItem(same)

        // The proposed text equals the file's current text.
        vm.markItemUpdated(same, "val c = 1\n")

        assertFalse(vm.hasPendingUpdates)
    }

    @Test
    fun `accept all applies only the pending proposals`() {
        val pending = file("D.kt", "val d = 1\n")
        val untouched = file("E.kt", "val e = 1\n")
        listOf(pending, untouched).forEach(vm::addItem)
        vm.markItemUpdated(pending, "val d = 2\n")

        // E.kt has no proposal, so accepting all leaves it as it was.
        vm.acceptAllChanges()

        assertEquals("val d = 2\n", text(pending))
        assertEquals("val e = 1\n", text(untouched))
        assertFalse(vm.hasPendingUpdates)
    }
}
