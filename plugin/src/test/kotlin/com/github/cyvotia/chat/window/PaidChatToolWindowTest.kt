/*
 * Drives the chat tool window end to end. Each test opens it on its own temporary folder, acts
 * through listener calls for messages, renames, deletions and references, then polls the window
 * with await until the asynchronous answer or state appears. The tests cover the two tabs and a
 * first answer, the life cycle of conversations in the session manager, and a file referenced
 * twice that is held once and goes with the next question.
 */
package com.github.cyvotia.chat.window

import com.github.cyvotia.chat.input.UserMessageListener
import com.github.cyvotia.chat.references.ChatReferenceAdditionListener
import com.intellij.openapi.vfs.LocalFileSystem
import com.github.cyvotia.chat.session.ChatSessionNameSource
import com.github.cyvotia.chat.session.listener.ChatSessionDeleteRequestListener
import com.github.cyvotia.chat.session.listener.ChatSessionRenameRequestListener
import com.github.cyvotia.chat.window.actions.NewConversationAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.impl.SimpleDataContext
import org.junit.jupiter.api.Assertions.assertTrue
import com.github.cyvotia.chat.message.CopilotMessageComponent
import com.github.cyvotia.chat.session.component.ChatSessionTransitionalComponent
import com.github.cyvotia.lang.agent.PaidLanguageServer
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.extension.ExtendWith
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File

/** Runs against the test-only server that answers the status check as paid. */
@ExtendWith(PaidLanguageServer::class)
class PaidChatToolWindowTest {
    @TempDir
    lateinit var dir: File

    @Test
    fun `a paid user gets the Chat and Edits tabs, and a question sent there is answered in the chat`() {
        val window = openChatToolWindow(dir)
        window.await {
            // The tab order is part of the check, and the component test means the cast below
            // succeeds once the wait ends.
            it.contentManager.contents.map { content -> content.tabName } == listOf("Chat", "Copilot Edits") &&
                it.contentManager.contents[0].component is ChatSessionTransitionalComponent
        }
        val chat = window.contentManager.contents[0].component as ChatSessionTransitionalComponent
        val session = chat.chatSessionComponent.controller.session

        // The answer arrives asynchronously, so the next line polls for it.
        UserMessageListener.onUserMessage("What is in this project?", session, null, null, null, null)

        // singleOrNull keeps the condition false until exactly one answer component exists.
        window.await { chat.find<CopilotMessageComponent>().singleOrNull()?.chatMessage?.content == "You asked: What is in this project?" }
        // Index 1: a new session already holds one message before the question, which the second
        // test's count of 3 also reflects.
        assertEquals("What is in this project?", session.messages[1].content)
    }

    @Test
    fun `conversations are renamed by the user only, started anew, and deleted from the history`() {
        val window = openChatToolWindow(dir)
        val first = window.chatTab().chatSessionComponent.controller
        val manager = first.chatSessionManager
        val project = manager.project

        ChatSessionRenameRequestListener.onSessionRenameRequest(project, first.session, "Main questions", ChatSessionNameSource.USER)
        UserMessageListener.onUserMessage("What does Main do?", first.session, null, null, null, null)
        // The three messages are the starting one, the question and the answer, so the exchange is
        // over before the names are read.
        window.await { first.isUnlocked(first.session) && first.session.messages.size == 3 }
        // One entry, still carrying the user's name after the answer.
        assertEquals(listOf("Main questions"), manager.getChatSessions().map { it.name.value })

        NewConversationAction(first).actionPerformed(AnActionEvent.createFromDataContext("test", null, SimpleDataContext.getProjectContext(project)))
        // Identity check: the wait ends when the chat tab holds a controller other than the first.
        window.await { (it.contentManager.contents[0].component as? ChatSessionTransitionalComponent)?.chatSessionComponent?.controller !== first }
        val second = manager.currentChatSessionController
        // Compared as a set, so the order of getChatSessions does not matter.
        assertEquals(setOf("Main questions", "New Conversation"), manager.getChatSessions().map { it.name.value }.toSet())

        ChatSessionDeleteRequestListener.onSessionDeleteRequest(project, first.session)
        assertEquals(listOf(second.session.id), manager.getChatSessions().map { it.id })
        // The remaining session still has only its starting message.
        assertTrue(manager.getChatSessions().single().messages.size == 1)
    }

    @Test
    fun `a file referenced in the chat input goes with the next question, and the answer names it`() {
        // Three lines with a trailing newline. The expected 4 lines equals the number of pieces
        // this text splits into at each newline, the empty last piece included.
        val main = File(dir, "Main.kt").apply { writeText("fun main() {\n    println(1)\n}\n") }
        val window = openChatToolWindow(dir)
        val chat = window.chatTab()
        val controller = chat.chatSessionComponent.controller
        val file = LocalFileSystem.getInstance().findFileByIoFile(main)!!

        ChatReferenceAdditionListener.onReferenceAddition(controller.chatSessionManager.project, file)
        // The second addition of the same file must not add a second reference.
        ChatReferenceAdditionListener.onReferenceAddition(controller.chatSessionManager.project, file)
        assertEquals(listOf(file), controller.currentReferences)

        UserMessageListener.onUserMessage("What is this file?", controller.session, null, null, null, null)
        window.await { chat.find<CopilotMessageComponent>().singleOrNull()?.chatMessage?.content?.contains("`Main.kt`: 4 lines") == true }
    }
}
