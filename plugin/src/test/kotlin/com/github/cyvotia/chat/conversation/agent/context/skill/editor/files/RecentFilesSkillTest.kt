/*
 * Checks what RecentFilesSkill reports after two files are opened in a project set up through
 * PluginXml: their names, their opening and activity times, and the lines A's editor shows. The
 * editor area is sized and laid out on the event thread first, so the visible range comes from a
 * real layout.
 */
package com.github.cyvotia.chat.conversation.agent.context.skill.editor.files

import com.github.cyvotia.chat.window.find
import com.github.cyvotia.inline.openEditor
import com.intellij.launcher.PluginXml
import com.intellij.openapi.fileEditor.FileEditorManager
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.awt.Container
import java.awt.EventQueue
import java.io.File
import java.time.Instant

class RecentFilesSkillTest {
    @TempDir
    lateinit var dir: File

    @Test
    fun `recent files, followed from the project's start, come with their own times and the lines their editor shows`() {
        File(dir, "A.txt").writeText("a1\na2\na3")
        File(dir, "B.txt").writeText("b")
        PluginXml.register()
        val project = PluginXml.openProject(dir.path)
        openEditor(project, "A.txt")
        // The pause makes B's openedAt strictly later than A's.
        Thread.sleep(10)
        openEditor(project, "B.txt")
        EventQueue.invokeAndWait { FileEditorManager.getInstance(project).component.apply { setSize(400, 400) }.find<Container>().forEach(Container::doLayout) }

        // Destructured as (b, a) because the most recently opened file comes first.
        val (b, a) = RecentFilesSkill().resolveSkill()!!.recentFiles
        assertEquals(listOf("A.txt", "B.txt"), listOf(a.uri.substringAfterLast('/'), b.uri.substringAfterLast('/')))
        assertTrue(Instant.parse(a.openedAt) < Instant.parse(b.openedAt) && a.activeAt == a.openedAt)
        // A has three lines, and the range ends after the second character of "a3", so all of it
        // is visible.
        assertEquals(VisibleRange(Position(0, 0), Position(2, 2)), a.visibleRange)
    }
}
