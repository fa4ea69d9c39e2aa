package com.github.cyvotia.edit.session

import com.github.cyvotia.chat.user.GitHubUser
import com.github.cyvotia.edit.input.EditUserMessageListener
import com.github.cyvotia.edit.workingSet.EditFileInWorkingSetAdditionListener
import com.github.cyvotia.lang.agent.languageServerDirectory
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.vfs.LocalFileSystem
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File

class EditSessionManagerTest {
    companion object {
        @BeforeAll
        @JvmStatic
        fun serverDirectory() {
            System.setProperty("cyvotia.agent.dir", languageServerDirectory().toString())
        }

        /** Waits up to 30 s for the condition. */
        fun awaitTrue(condition: () -> Boolean) {
            val end = System.currentTimeMillis() + 30_000
            while (!condition()) {
                check(System.currentTimeMillis() < end) { "timed out" }
                Thread.sleep(50)
            }
        }
    }

    @TempDir
    lateinit var dir: File

    @Test
    fun `an edit request proposes new text for the working-set file`() {
        val source = File(dir, "A.kt").apply { writeText("val foo = 1\n") }
        val project = ProjectManager.getInstance().loadAndOpenProject(dir.path)
        val file = LocalFileSystem.getInstance().findFileByIoFile(source)!!
        val manager = EditSessionManager(project, GitHubUser("me"))
        val controller = manager.currentEditSessionController

        EditFileInWorkingSetAdditionListener.onWorkingSetAddition(project, file)
        EditUserMessageListener.onUserMessage("rename foo to bar", controller.session, null)

        awaitTrue { controller.session.workingSet.singleOrNull()?.state is WorkingSetItemState.PendingChanges }
        assertEquals(WorkingSetItemState.PendingChanges("val bar = 1\n"), controller.session.workingSet.single().state)
        assertEquals("val foo = 1\n", source.readText())
        manager.dispose()
    }
}
