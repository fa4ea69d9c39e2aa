package com.github.cyvotia.edit.session

import com.github.cyvotia.chat.message.ChatMessageType
import com.github.cyvotia.chat.message.NotificationComponent
import com.github.cyvotia.chat.window.find
import com.github.cyvotia.chat.user.GitHubUser
import com.github.cyvotia.chat.user.Users
import com.github.cyvotia.edit.awaitTrue
import com.github.cyvotia.edit.input.EditUserMessageListener
import com.github.cyvotia.edit.input.EntryPointListener
import com.github.cyvotia.edit.message.CopilotEditMessageComponent
import com.github.cyvotia.edit.message.EditMessage
import com.github.cyvotia.edit.message.EditMessageStatus
import com.github.cyvotia.edit.message.toStringContent
import com.github.cyvotia.edit.session.listener.EditSessionCreateRequestListener
import com.github.cyvotia.edit.session.persistence.PersistedWorkingSetItemState
import com.github.cyvotia.edit.session.persistence.editSessionPersistenceService
import com.github.cyvotia.edit.window.actions.NewEditConversationAction
import com.github.cyvotia.edit.workingSet.EditFileInWorkingSetAdditionListener
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.impl.SimpleDataContext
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
import org.junit.jupiter.api.extension.ExtendWith
import com.github.cyvotia.lang.agent.PaidLanguageServer

@ExtendWith(PaidLanguageServer::class)
class EditSessionManagerTest {
    @TempDir
    lateinit var dir: File

    @Test
    fun `an edit request proposes new text for the working-set file, and the session is restored with it`() {
        val source = File(dir, "A.kt").apply { writeText("val foo = 1\n") }
        val project = ProjectManager.getInstance().loadAndOpenProject(dir.path)
        val file = LocalFileSystem.getInstance().findFileByIoFile(source)!!
        val manager = EditSessionManager(project, GitHubUser("me"))
        val controller = manager.currentEditSessionController
        try {
            EditFileInWorkingSetAdditionListener.onWorkingSetAddition(project, file)
            EditUserMessageListener.onUserMessage("rename foo to bar", controller.session, null)

            awaitTrue { controller.session.workingSet.singleOrNull()?.state is WorkingSetItemState.PendingChanges }
            assertEquals(WorkingSetItemState.PendingChanges("val bar = 1\n"), controller.session.workingSet.single().state)
            assertEquals("val foo = 1\n", source.readText())
            // The turn is stored once the answer ends.
            val store = project.editSessionPersistenceService()
            awaitTrue { store.getSession(controller.session.id)?.let { it.turns.isNotEmpty() && it.workingSet.single().state != PersistedWorkingSetItemState.NoChange } == true }
        } finally {
            manager.dispose()
        }

        val restored = EditSessionManager(project, GitHubUser("me"))
        try {
            val session = restored.currentEditSessionController.session
            assertEquals(controller.session.id, session.id)
            assertEquals(WorkingSetItemState.PendingChanges("val bar = 1\n"), session.workingSet.single().state)
            assertEquals(listOf(ChatMessageType.QUERY, ChatMessageType.RESPONSE), session.messages.map { it.type }.takeLast(2))
            assertEquals("rename foo to bar", session.history.lastMessage().first)
        } finally {
            restored.dispose()
        }
    }

    @Test
    fun `an edit request the server rejects shows its error and the session takes requests again`() {
        val project = ProjectManager.getInstance().loadAndOpenProject(dir.path)
        val manager = EditSessionManager(project, GitHubUser("me"))
        try {
            val controller = manager.currentEditSessionController
            controller.session.conversationId = "gone"
            EditUserMessageListener.onUserMessage("rename foo to bar", controller.session, null)
            val answer = controller.component.editSessionComponent.find<CopilotEditMessageComponent>().single()
            awaitTrue { answer.find<NotificationComponent>().isNotEmpty() && controller.isUnlocked(controller.session) }
        } finally {
            manager.dispose()
        }
    }

    @Test
    fun `stop cancels the answers still coming in`() {
        val project = ProjectManager.getInstance().loadAndOpenProject(dir.path)
        val manager = EditSessionManager(project, GitHubUser("me"))
        try {
            val controller = manager.currentEditSessionController
            val answer = CopilotEditMessageComponent(
                EditMessage(type = ChatMessageType.RESPONSE, user = Users.getCopilotUser()), controller.conversationService, project,
            )
            var cancelled = false
            controller.activeCopilotResponses[answer] = ActiveResponse(Disposer.newDisposable()) { cancelled = true }

            controller.stopActiveResponses()
            SwingUtilities.invokeAndWait {}

            assertTrue(cancelled)
            assertTrue(controller.activeCopilotResponses.isEmpty())
            assertTrue(answer.editMessage.status is EditMessageStatus.Cancelled)
            assertEquals("", answer.editMessage.content.toStringContent())
        } finally {
            manager.dispose()
        }
    }

    @Test
    fun `the draft input is stored and comes back with the session`() {
        val project = ProjectManager.getInstance().loadAndOpenProject(dir.path)
        val manager = EditSessionManager(project, GitHubUser("me"))
        try {
            manager.currentEditSessionController.updateInput("draft")
        } finally {
            manager.dispose()
        }
        val restored = EditSessionManager(project, GitHubUser("me"))
        try {
            assertEquals("draft", restored.currentEditSessionController.getSessionInput())
        } finally {
            restored.dispose()
        }
    }

    @Test
    fun `sessions are listed newest first, and deleted one by one or all`() {
        val project = ProjectManager.getInstance().loadAndOpenProject(dir.path)
        val manager = EditSessionManager(project, GitHubUser("me"))
        try {
            val first = manager.currentEditSessionController.session
            Thread.sleep(5)
            val second = manager.newEditSession().session

            assertEquals(listOf(second.id, first.id), manager.getEditSessions().map { it.id })
            manager.deleteEditSession(second)
            assertEquals(listOf(first.id), manager.getEditSessions().map { it.id })
            manager.deleteAllEditSessions()
            assertEquals(emptyList<String>(), manager.getEditSessions().map { it.id })
        } finally {
            manager.dispose()
        }
    }

    @Test
    fun `a new conversation without pending changes deletes the session and asks for a new one`() {
        val project = ProjectManager.getInstance().loadAndOpenProject(dir.path)
        val manager = EditSessionManager(project, GitHubUser("me"))
        val requests = mutableListOf<Project?>()
        val connection = EditSessionCreateRequestListener.register(object : EditSessionCreateRequestListener {
            override fun onEditSessionCreateRequest(project: Project?) {
                requests.add(project)
            }
        })
        try {
            val session = manager.currentEditSessionController.session
            NewEditConversationAction(manager.currentEditSessionController)
                .actionPerformed(AnActionEvent(SimpleDataContext.getProjectContext(project), Presentation(), "toolbar"))

            assertEquals(listOf<Project?>(project), requests)
            assertEquals(emptyList<String>(), manager.getEditSessions().map { it.id }.filter { it == session.id })
        } finally {
            connection.disconnect()
            manager.dispose()
        }
    }

    @Test
    fun `text from another entry point is sent in the current session`() {
        val project = ProjectManager.getInstance().loadAndOpenProject(dir.path)
        val manager = EditSessionManager(project, GitHubUser("me"))
        try {
            EntryPointListener.onEntryPoint("explain the working set", project)

            awaitTrue { manager.currentEditSessionController.session.history.lastMessage().first == "explain the working set" }
            awaitTrue { manager.currentEditSessionController.session.conversationId.isNotBlank() }
        } finally {
            manager.dispose()
        }
    }
}
