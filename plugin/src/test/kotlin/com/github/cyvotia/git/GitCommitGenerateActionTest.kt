/*
 * Tests commit-message generation with the language server brought in by PaidLanguageServer. The
 * first test makes a real git repository with one modified and one untracked file and opens the
 * commit window. It then unticks the modified file, clicks the toolbar action and waits for the
 * message in the field. The other tests cover errors: an event with only a project has no message
 * field and reports through a balloon caught on stderr, and a handler with no included changes
 * returns an error holding a bundle key.
 */
package com.github.cyvotia.git

import com.github.cyvotia.CopilotBundle
import com.github.cyvotia.chat.window.find
import com.github.cyvotia.edit.awaitTrue
import com.intellij.launcher.PluginXml
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.impl.ActionButton
import com.intellij.openapi.actionSystem.impl.SimpleDataContext
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.vcs.changes.Change
import com.intellij.openapi.vcs.ui.CommitMessage
import com.intellij.vcs.commit.AbstractCommitWorkflowHandler
import com.intellij.vcs.commit.CommitWindow
import com.intellij.vcs.commit.CommitWorkflowUi
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import javax.swing.JButton
import javax.swing.JCheckBox
import javax.swing.JTextArea
import javax.swing.SwingUtilities
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import org.junit.jupiter.api.extension.ExtendWith
import com.github.cyvotia.lang.agent.PaidLanguageServer

@ExtendWith(PaidLanguageServer::class)
class GitCommitGenerateActionTest {
    @TempDir
    lateinit var dir: File

    /**
     * The -c options give git an identity for this command alone, so the commit works without user
     * configuration; the exit code from waitFor is not checked.
     */
    private fun git(vararg args: String) =
        ProcessBuilder("git", "-c", "user.name=t", "-c", "user.email=t@t", *args).directory(dir).start().waitFor()

    @Test
    fun `in the commit window the toolbar action writes the server's message for the ticked changes into the field`() {
        git("init", "-q")
        File(dir, "a.txt").writeText("one\ntwo\n")
        git("add", "a.txt")
        git("commit", "-q", "-m", "first")
        File(dir, "a.txt").writeText("one\n2\nthree\n")
        File(dir, "new.txt").writeText("hello\n")
        PluginXml.register()
        val window = CommitWindow(ProjectManager.getInstance().loadAndOpenProject(dir.path))
        val changes = window.find<JCheckBox>()
        assertEquals(listOf("a.txt (modified)", "new.txt (unversioned)"), changes.map { it.text })
        // Only new.txt stays ticked, so the expected message speaks of it alone: one added line,
        // none removed.
        changes[0].isSelected = false

        // The click goes to the JButton inside the toolbar button whose action is the generate
        // action, and it runs on the EDT.
        val generate = window.find<ActionButton>().single { it.action is GitCommitGenerateAction }.find<JButton>().single()
        SwingUtilities.invokeAndWait { generate.doClick() }

        val field = window.find<CommitMessage>().single().find<JTextArea>().single()
        // Generation is asynchronous, so the field is polled until it fills.
        awaitTrue { field.text.isNotEmpty() }
        assertEquals("Add new.txt\n\n- add new.txt (+1 -0)", field.text)
    }

    @Test
    fun `without a commit message field the action shows an error balloon and generates nothing`() {
        val project = ProjectManager.getInstance().loadAndOpenProject(dir.path)
        val balloons = ByteArrayOutputStream()
        val err = System.err
        // An autoflushing stream collects stderr, and the finally block restores it even if the
        // action throws.
        System.setErr(PrintStream(balloons, true))
        try {
            GitCommitGenerateAction().actionPerformed(AnActionEvent.createFromDataContext("test", null, SimpleDataContext.getProjectContext(project)))
        } finally {
            System.setErr(err)
        }
        assertTrue(CopilotBundle.get("copilot.git.commit.generate.error.no.commit.message") in balloons.toString())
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
