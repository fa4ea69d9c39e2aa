package com.github.cyvotia.git

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.impl.SimpleDataContext
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.vcs.VcsDataKeys
import com.intellij.openapi.vcs.changes.Change
import com.intellij.openapi.vcs.ui.CommitMessage
import com.intellij.vcs.commit.AbstractCommitWorkflowHandler
import com.intellij.vcs.commit.CommitWorkflowUi
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import org.junit.jupiter.api.extension.ExtendWith
import com.github.cyvotia.lang.agent.PaidLanguageServer

@ExtendWith(PaidLanguageServer::class)
class GitCommitGenerateActionTest {
    @TempDir
    lateinit var dir: File

    private fun git(vararg args: String) =
        ProcessBuilder("git", "-c", "user.name=t", "-c", "user.email=t@t", *args).directory(dir).start().waitFor()

    @Test
    fun `the action writes the server's message for the changes into the commit message field`() {
        git("init", "-q")
        File(dir, "a.txt").writeText("one\ntwo\n")
        git("add", "a.txt")
        git("commit", "-q", "-m", "first")
        File(dir, "a.txt").writeText("one\n2\nthree\n")
        File(dir, "new.txt").writeText("hello\n")
        val project = ProjectManager.getInstance().loadAndOpenProject(dir.path)
        val field = CommitMessage()
        val ui = object : CommitWorkflowUi {
            override val includedChanges = emptyList<Change>() // nothing ticked: every change counts
        }
        val handler = object : AbstractCommitWorkflowHandler<Any, CommitWorkflowUi>(Any(), ui) {}
        val context = SimpleDataContext(mapOf(
            CommonDataKeys.PROJECT.name to project,
            VcsDataKeys.COMMIT_WORKFLOW_HANDLER.name to handler,
            VcsDataKeys.COMMIT_MESSAGE_CONTROL.name to field,
        ))

        GitCommitGenerateAction().actionPerformed(AnActionEvent.createFromDataContext("test", null, context))

        val deadline = System.currentTimeMillis() + 30_000
        while (field.comment.isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(100)
        assertEquals("Change a.txt, new.txt\n\n- update a.txt (+2 -1)\n- add new.txt (+1 -0)", field.comment)
    }

    @Test
    fun `without a commit message field the action shows an error balloon and generates nothing`() {
        val project = ProjectManager.getInstance().loadAndOpenProject(dir.path)
        val balloons = ByteArrayOutputStream()
        val err = System.err
        System.setErr(PrintStream(balloons, true))
        try {
            GitCommitGenerateAction().actionPerformed(AnActionEvent.createFromDataContext("test", null, SimpleDataContext.getProjectContext(project)))
        } finally {
            System.setErr(err)
        }
        assertEquals("[ERROR] : The commit message field could not be found.", balloons.toString().trim())
    }

    @Test
    fun `a commit with no changes gets the no-changes error`() {
        git("init", "-q")
        val project = ProjectManager.getInstance().loadAndOpenProject(dir.path)
        val ui = object : CommitWorkflowUi {
            override val includedChanges = emptyList<Change>()
        }
        val result = GitCommitService(project).generateCommitMessage(object : AbstractCommitWorkflowHandler<Any, CommitWorkflowUi>(Any(), ui) {})
        assertEquals(CommitMessageResult.Error("copilot.git.commit.generate.error.no.changes"), result)
    }
}
