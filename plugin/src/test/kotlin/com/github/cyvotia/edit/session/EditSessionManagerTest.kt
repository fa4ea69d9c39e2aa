/*
 * Tests EditSessionManager against the paid server extension, mostly inside withEditSessions,
 * which builds a manager for the project and disposes it afterwards. Scenarios send input through
 * listeners for working-set additions, user messages, entry points and create requests, and wait
 * with awaitTrue for the asynchronous answer or stored turn. They then check the live session, or
 * a second manager for the same project restored from editSessionPersistenceService. Covered are
 * edit proposals and their restoring, cancelled responses, the draft input, new conversations,
 * failed turns, the mock-response switch, creating a file and reloading the last loaded session.
 */
package com.github.cyvotia.edit.session

import com.github.cyvotia.chat.message.ChatMessageType
import com.github.cyvotia.chat.user.GitHubUser
import com.github.cyvotia.chat.user.Users
import com.github.cyvotia.chat.window.await
import com.github.cyvotia.chat.window.openChatToolWindow
import com.github.cyvotia.edit.conversation.agent.rpc.command.SetCopilotEditsResponseCommand
import com.github.cyvotia.edit.awaitTrue
import com.github.cyvotia.edit.withEditSessions
import com.github.cyvotia.edit.input.EditUserMessageListener
import com.github.cyvotia.edit.input.EntryPointListener
import com.github.cyvotia.edit.message.CopilotEditMessageComponent
import com.github.cyvotia.edit.message.EditMessage
import com.github.cyvotia.edit.message.EditMessageStatus
import com.github.cyvotia.edit.message.toStringContent
import com.github.cyvotia.edit.session.component.EditSessionTransitionalComponent
import com.github.cyvotia.edit.session.listener.EditSessionCreateRequestListener
import com.github.cyvotia.edit.session.listener.EditSessionLoadRequestListener
import com.github.cyvotia.edit.session.persistence.PersistedWorkingSetItemState
import com.github.cyvotia.edit.session.persistence.editSessionPersistenceService
import com.github.cyvotia.edit.session.persistence.toEditMessages
import com.github.cyvotia.lang.agent.CopilotAgentProcessService
import com.github.cyvotia.edit.window.actions.NewEditConversationAction
import com.github.cyvotia.edit.workingSet.EditFileInWorkingSetAdditionListener
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.impl.SimpleDataContext
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.LocalFileSystem
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File
import javax.swing.SwingUtilities
import javax.swing.UIManager
import org.junit.jupiter.api.extension.ExtendWith
import com.github.cyvotia.lang.agent.PaidLanguageServer

@ExtendWith(PaidLanguageServer::class)
class EditSessionManagerTest {
    @TempDir
    lateinit var dir: File

    /**
     * Each call loads and opens the temporary folder anew; tests that restore a session call it
     * once and reuse the project.
     */
    private fun project() = ProjectManager.getInstance().loadAndOpenProject(dir.path)

    @Test
    fun `an edit request proposes new text for the working-set file, and the session is restored with it`() {
        val source = File(dir, "A.kt").apply { writeText("val foo = 1\n") }
        val project = project()
        val file = LocalFileSystem.getInstance().findFileByIoFile(source)!!
        // The controller is returned from the block so its session can be compared after this
        // manager is disposed.
        val controller = withEditSessions(project) { manager ->
            val controller = manager.currentEditSessionController
            EditFileInWorkingSetAdditionListener.onWorkingSetAddition(project, file)
            EditUserMessageListener.onUserMessage("rename foo to bar", controller.session, null)

            // The proposal arrives asynchronously, so the item's state is polled until it becomes
            // PendingChanges.
            awaitTrue { controller.session.workingSet.singleOrNull()?.state is WorkingSetItemState.PendingChanges }
            assertEquals(WorkingSetItemState.PendingChanges("val bar = 1\n"), controller.session.workingSet.single().state)
            // A pending proposal leaves the file on disk with its old text.
            assertEquals("val foo = 1\n", source.readText())
            // The turn is stored once the answer ends.
            val store = project.editSessionPersistenceService()
            // Waits for both the stored turn and a stored working-set state other than NoChange,
            // so the restore below reads a complete record.
            awaitTrue { store.getSession(controller.session.id)?.let { it.turns.isNotEmpty() && it.workingSet.single().state != PersistedWorkingSetItemState.NoChange } == true }
            controller
        }

        // A second manager for the same project must reload the same session from the store.
        withEditSessions(project) { restored ->
            val session = restored.currentEditSessionController.session
            assertEquals(controller.session.id, session.id)
            assertEquals(WorkingSetItemState.PendingChanges("val bar = 1\n"), session.workingSet.single().state)
            // takeLast(2) checks the question and answer pair without depending on the messages
            // before it.
            assertEquals(listOf(ChatMessageType.QUERY, ChatMessageType.RESPONSE), session.messages.map { it.type }.takeLast(2))
            // Only the closing summary line of the answer is fixed here.
            assertTrue(session.messages.last().content.toStringContent().endsWith("Replaced 1 occurrence(s) of `foo` with `bar` in A.kt.\n"))
            assertEquals(Users.getCopilotUser().name, session.messages.last().user?.name)
            // lastMessage().first is the text of the last question in the history.
            assertEquals("rename foo to bar", session.history.lastMessage().first)
        }
    }

    @Test
    fun `a session's component leaves no look-and-feel listener behind`() {
        val listeners = UIManager.getPropertyChangeListeners().size

        withEditSessions(project()) { }

        // Equal counts mean building and disposing the session component removed each
        // look-and-feel listener it added.
        assertEquals(listeners, UIManager.getPropertyChangeListeners().size)
    }

    @Test
    fun `stop cancels the answers still coming in`() = withEditSessions(project()) { manager ->
        val controller = manager.currentEditSessionController
        val answer = CopilotEditMessageComponent(EditMessage(type = ChatMessageType.RESPONSE, user = Users.getCopilotUser()), controller.conversationService, manager.project)
        var cancelled = false
        // Registers the answer as an active response with a fresh Disposable and a cancel callback
        // that records the call.
        controller.activeCopilotResponses[answer] = ActiveResponse(Disposer.newDisposable()) { cancelled = true }

        controller.stopActiveResponses()
        // Queued EDT work runs before the status is checked.
        SwingUtilities.invokeAndWait {}

        assertTrue(cancelled)
        assertTrue(controller.activeCopilotResponses.isEmpty())
        assertTrue(answer.editMessage.status is EditMessageStatus.Cancelled)
        // The cancelled answer stays empty, since nothing was streamed into it.
        assertEquals("", answer.editMessage.content.toStringContent())
    }

    @Test
    fun `the draft input is stored and comes back with the session`() {
        val project = project()
        // The draft is typed on the EDT into the first manager's input area; disposing that
        // manager must keep it for the next.
        withEditSessions(project) { SwingUtilities.invokeAndWait { it.currentEditSessionController.component.editSessionComponent.inputPanel.textInputArea.text = "draft" } }
        assertEquals("draft", withEditSessions(project) { it.currentEditSessionController.getSessionInput() })
    }

    @Test
    fun `a new conversation without pending changes deletes the session and asks for a new one`() = withEditSessions(project()) { manager ->
        val project = manager.project
        val requests = mutableListOf<Project?>()
        // The listener records every create request; the connection is disconnected in finally so
        // it does not outlive the test.
        val connection = EditSessionCreateRequestListener.register(object : EditSessionCreateRequestListener {
            override fun onEditSessionCreateRequest(project: Project?) {
                requests.add(project)
            }
        })
        try {
            val session = manager.currentEditSessionController.session
            NewEditConversationAction(manager.currentEditSessionController)
                .actionPerformed(AnActionEvent(SimpleDataContext.getProjectContext(project), Presentation(), "toolbar"))

            // Exactly one request, for this project.
            assertEquals(listOf<Project?>(project), requests)
            // Filtering for the old id and finding none shows the session was deleted.
            assertEquals(emptyList<String>(), manager.getEditSessions().map { it.id }.filter { it == session.id })
        } finally {
            connection.disconnect()
        }
    }

    @Test
    fun `text from another entry point is sent in the current session`() = withEditSessions(project()) { manager ->
        EntryPointListener.onEntryPoint("explain the working set", manager.project)

        awaitTrue { manager.currentEditSessionController.session.history.lastMessage().first == "explain the working set" }
        // The text alone in the history is not enough: the session must also have gained a
        // non-blank conversationId.
        awaitTrue { manager.currentEditSessionController.session.conversationId.isNotBlank() }
    }

    @Test
    fun `a failed turn is stored with its error and comes back failed`() {
        val source = File(dir, "Gone.kt").apply { writeText("val x = 1\n") }
        val project = project()
        withEditSessions(project) { manager ->
            val controller = manager.currentEditSessionController
            EditFileInWorkingSetAdditionListener.onWorkingSetAddition(project, LocalFileSystem.getInstance().findFileByIoFile(source)!!)
            // The file is added and then deleted from disk before the question; the test relies on
            // this to make the turn fail.
            source.delete()
            EditUserMessageListener.onUserMessage("explain it", controller.session, null)
            // Waits for the failed turn to be stored before the manager is disposed.
            awaitTrue { project.editSessionPersistenceService().getSession(controller.session.id)?.turns?.isNotEmpty() == true }
        }
        // A new manager restores the session, and its last message must come back with an Error
        // status.
        val status = withEditSessions(project) { it.currentEditSessionController.session.messages.last().status }
        assertTrue(status is EditMessageStatus.Error && status.message.startsWith("The edit failed"), "$status")
    }

    @Test
    fun `the answer's placeholder shows its loading row`() = withEditSessions(project()) { manager ->
        val placeholder = manager.currentEditSessionController.component.editSessionComponent
            .addUserMessageWithResponsePlaceholder(EditMessage(ChatMessageType.QUERY, GitHubUser("me"), "question"))
        // The loading row is visible right after the placeholder is added, before any answer
        // exists.
        assertTrue(placeholder.loadingPanel.isVisible)
    }

    @Test
    fun `with the mock switch on, an edit is answered with the language server's mock response`() = withEditSessions(project()) { manager ->
        val session = manager.currentEditSessionController.session
        // Both switches are undone in finally: the property is cleared and
        // SetCopilotEditsResponseCommand(false) is sent, so later tests get regular answers.
        System.setProperty("github.copilot.features.edits.mock-response", "true")
        try {
            EditUserMessageListener.onUserMessage("rename foo to bar", session, null)
            val store = manager.project.editSessionPersistenceService()
            awaitTrue { store.getSession(session.id)?.turns?.isNotEmpty() == true }
            // The answer is read from the stored turns, turned back into messages.
            val answer = store.getSession(session.id)!!.turns.toEditMessages(GitHubUser("me")).last()
            assertEquals("Mock response of the language server stand-in: no file is changed.", answer.content.toStringContent())
        } finally {
            System.clearProperty("github.copilot.features.edits.mock-response")
            CopilotAgentProcessService.getInstance().executeCommand(SetCopilotEditsResponseCommand(false))
        }
    }

    @Test
    fun `a request to create a file proposes it, and accepting it writes the file`() {
        // The new file goes below the first open project's folder, so this project is the only one.
        ProjectManager.getInstance().run { openProjects.forEach(::closeAndDispose) }
        withEditSessions(project()) { manager ->
            val controller = manager.currentEditSessionController
            EditUserMessageListener.onUserMessage("create notes/Todo.md with \"first\"", controller.session, null)
            val vm = controller.workingSetViewModel
            // Waits until the new file's proposal is pending.
            awaitTrue { vm.hasPendingUpdates }
            SwingUtilities.invokeAndWait { vm.acceptChanges(vm.workingSetFiles.single { it.name == "Todo.md" }) }

            assertEquals(File(dir, "notes/Todo.md").path, vm.workingSetFiles.single { it.name == "Todo.md" }.path)
            // Accepting writes the proposed text, with its trailing newline, to disk.
            assertEquals("first\n", File(dir, "notes/Todo.md").readText())
        }
    }

    @Test
    fun `the edit session loaded last comes back after a restart`() {
        val window = openChatToolWindow(dir)
        // Opens the tool window; the edits tab is expected at index 1.
        window.await { it.contentManager.contents.getOrNull(1)?.component is EditSessionTransitionalComponent }
        val first = (window.contentManager.contents[1].component as EditSessionTransitionalComponent).editSessionComponent.controller
        val manager = first.editSessionManager as EditSessionManager
        // The sleeps put a few milliseconds between the first session, the new one and the load
        // request.
        Thread.sleep(5)
        manager.newEditSession()
        Thread.sleep(5)

        // Loads the first session again after a newer one exists, so it is the one loaded last,
        // and the new manager below must pick it.
        ApplicationManager.getApplication().messageBus.syncPublisher(EditSessionLoadRequestListener.topic).onSessionLoadRequest(manager.project, first.session)

        // A manager built for the first session's user stands for the restart.
        assertEquals(first.session.id, withEditSessions(manager.project, first.session.user) { it.currentEditSessionController.session.id })
    }
}
