/*
 * Checks that each of four paid features fails in its own way when the language server refuses it.
 * The inline chat marks its one answer as an error. The edit session shows a notification and
 * leaves the file unchanged. The inline completion throws the server's error response, and commit
 * message generation throws. All four steps share one project opened on a fresh git repository,
 * with one editor on A.kt, and run in that order.
 */
package com.github.cyvotia.lang.agent

import com.github.cyvotia.chat.inline.InlineChatComponent
import com.github.cyvotia.chat.message.ChatMessageStatus
import com.github.cyvotia.chat.message.CopilotMessageComponent
import com.github.cyvotia.chat.message.NotificationComponent
import com.github.cyvotia.chat.window.find
import com.github.cyvotia.edit.awaitTrue
import com.github.cyvotia.edit.input.EditUserMessageListener
import com.github.cyvotia.edit.message.CopilotEditMessageComponent
import com.github.cyvotia.edit.withEditSessions
import com.github.cyvotia.edit.workingSet.EditFileInWorkingSetAdditionListener
import com.github.cyvotia.edit.session.WorkingSetItemState
import com.github.cyvotia.git.GitCommitService
import com.github.cyvotia.inline.CopilotInlineCompletionProvider
import com.github.cyvotia.inline.openEditor
import com.github.cyvotia.inline.openProject
import com.intellij.codeInsight.inline.completion.InlineCompletionEvent
import com.intellij.codeInsight.inline.completion.InlineCompletionRequest
import com.intellij.openapi.vcs.changes.Change
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.vcs.commit.AbstractCommitWorkflowHandler
import com.intellij.vcs.commit.CommitWorkflowUi
import kotlinx.coroutines.runBlocking
import org.eclipse.lsp4j.jsonrpc.ResponseErrorException
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir
import java.awt.EventQueue
import java.io.File
import java.util.concurrent.ExecutionException
import javax.swing.JButton

/** The language server answers the local user, signed in and not paid for: every paid request is refused. */
class PurchaseCheckTest {
    @TempDir
    lateinit var dir: File

    @Test
    fun `an unpaid user's chat question, edit request, completion and commit message are each refused`() {
        // The temp folder becomes a git repository before the project is opened on it; waitFor
        // keeps the project from opening before git init has finished.
        ProcessBuilder("git", "init", "-q").directory(dir).start().waitFor()
        // The second line ends in the unfinished word fo. The document is 12 + 13 = 25 characters
        // long, so the completion offset below, textLength - 1 = 24, falls just after fo and
        // before the final newline.
        val project = openProject(dir, "A.kt" to "val foo = 1\nval bar = fo\n")
        val editor = openEditor(project, "A.kt")

        lateinit var chat: InlineChatComponent
        // The Swing component is built and clicked on the EDT. The request runs on after
        // invokeAndWait returns, so its outcome is polled next.
        EventQueue.invokeAndWait {
            chat = InlineChatComponent(editor)
            chat.inputPanel.inputComponent.text = "What is foo?"
            chat.find<JButton>().first { it.text == "Send" }.doClick()
        }
        // singleOrNull stays null until exactly one answer message exists, so the wait ends only
        // once that message has status ERROR.
        awaitTrue { chat.find<CopilotMessageComponent>().singleOrNull()?.chatMessage?.status == ChatMessageStatus.ERROR }

        withEditSessions(project) { edits ->
            val controller = edits.currentEditSessionController
            // A.kt enters the working set before the request, so the refusal can be checked
            // against a file the request names; the !! fails the test if the local file system
            // does not find it.
            EditFileInWorkingSetAdditionListener.onWorkingSetAddition(project, LocalFileSystem.getInstance().findFileByIoFile(File(dir, "A.kt"))!!)
            EditUserMessageListener.onUserMessage("rename foo to bar", controller.session, null)
            val answer = controller.component.editSessionComponent.find<CopilotEditMessageComponent>().single()
            // The wait covers both the notification and the session being unlocked, so the
            // working-set state read next is the one left after the refusal.
            awaitTrue { answer.find<NotificationComponent>().isNotEmpty() && controller.isUnlocked(controller.session) }
            assertEquals(WorkingSetItemState.NoChange, controller.session.workingSet.single().state)
        }

        val request = InlineCompletionRequest(InlineCompletionEvent.DirectCall(editor), editor, editor.document.textLength - 1)
        // The refusal reaches the completion caller as the JSON-RPC error response itself.
        assertThrows<ResponseErrorException> { runBlocking { CopilotInlineCompletionProvider().getSuggestion(request).getVariants() } }

        // A minimal workflow handler whose UI has no included changes is all the commit step is
        // given.
        val commit = object : AbstractCommitWorkflowHandler<Any, CommitWorkflowUi>(Any(), object : CommitWorkflowUi {
            override val includedChanges = emptyList<Change>()
        }) {}
        assertThrows<ExecutionException> { GitCommitService(project).generateCommitMessage(commit) }
    }
}
