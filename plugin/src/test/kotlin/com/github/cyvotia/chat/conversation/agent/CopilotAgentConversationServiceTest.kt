/*
 * Tests CopilotAgentConversationService against a language server, with a session owned by the
 * Controller below. The tests cover streaming, continuing a conversation, storing each turn,
 * resending history when a conversation restarts, Stop, and a server error. ask joins two progress
 * handlers into one, so the answer is both collected and persisted, and persistence finishes
 * before the wait ends. answerInView instead feeds a CopilotMessageComponent through the handler
 * the program uses. It locks the session first, so a session that becomes unlocked again marks the
 * end of the answer. The lock state lives in Controller.locked, which the session manager reads
 * and writes.
 */
package com.github.cyvotia.chat.conversation.agent

import com.github.cyvotia.chat.conversation.ConversationProgressHandler
import com.github.cyvotia.chat.conversation.ConversationService
import com.github.cyvotia.chat.conversation.agent.rpc.message.ConversationProgressValue
import com.github.cyvotia.chat.message.ChatMessage
import com.github.cyvotia.chat.message.ChatMessageStatus
import com.github.cyvotia.chat.message.ChatMessageType
import com.github.cyvotia.chat.message.NotificationComponent
import com.github.cyvotia.chat.window.find
import com.github.cyvotia.edit.awaitTrue
import com.github.cyvotia.chat.message.CopilotMessageComponent
import com.github.cyvotia.chat.message.RetryMessage
import com.github.cyvotia.chat.session.CopilotMessageComponentProgressHandler
import com.github.cyvotia.chat.user.Users
import com.github.cyvotia.chat.message.references.FileChatReference
import com.github.cyvotia.chat.session.ChatLockListener
import com.github.cyvotia.chat.session.ChatSession
import com.github.cyvotia.chat.session.ChatUnlockListener
import com.github.cyvotia.chat.session.PersistenceProgressHandler
import com.github.cyvotia.chat.session.SessionController
import com.github.cyvotia.chat.session.SessionManager
import com.github.cyvotia.chat.session.persistence.Project
import com.github.cyvotia.chat.session.persistence.toChatSession
import com.github.cyvotia.chat.session.persistence.toPersistedChatSession
import com.github.cyvotia.chat.session.persistence.Client
import com.github.cyvotia.chat.session.persistence.xodus.XdChatSessionPersistenceService
import com.github.cyvotia.chat.user.GitHubUser
import com.intellij.openapi.project.ProjectManager
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit.SECONDS
import org.junit.jupiter.api.extension.ExtendWith
import com.github.cyvotia.lang.agent.PaidLanguageServer

@ExtendWith(PaidLanguageServer::class)
class CopilotAgentConversationServiceTest {
    @TempDir
    lateinit var dir: File

    /** The part of the program that owns a session here: the service sends, the session keeps. */
    private class Controller(override val session: ChatSession) : SessionController() {
        /**
         * True between lockSession and unlockSession. A single flag is enough because the manager
         * only knows this one session.
         */
        var locked = false
        /**
         * The service is built with this controller, so it reaches the session and its locking
         * through the controller.
         */
        override val conversationService: ConversationService = CopilotAgentConversationService(this)
        override val chatSessionManager = object : SessionManager {
            override val project get() = ProjectManager.getInstance().defaultProject
            override fun deleteChatSession(chatSession: ChatSession) {}
            override fun deleteAllChatSessions() {}
            // Ignores the limit and always returns this one session.
            override fun getChatSessions(limit: Int?) = listOf(session)
            override fun lockSession(chatSession: ChatSession) { locked = true }
            override fun unlockSession(chatSession: ChatSession) { locked = false }
            override fun isUnlocked(chatSession: ChatSession) = !locked
            override fun addUnlockListener(chatUnlockListener: ChatUnlockListener) {}
            override fun addLockListener(chatLockListener: ChatLockListener) {}
        }
        /** Stop leaves unlocking to the answer's end, as its handler sees it. */
        override fun stopActiveResponses(isResponseFiltered: Boolean) = conversationService.cancelReplies()
    }

    /** Sends [content] and waits for the streamed answer; the turn is stored as the answer ends. */
    private fun ask(controller: Controller, store: XdChatSessionPersistenceService, content: String, references: List<File> = emptyList()): String {
        // References are sent as file URI strings, the same form the stored references are
        // compared against later.
        val question = ChatMessage(ChatMessageType.QUERY, controller.session.user, content, references = references.map { FileChatReference(it.toURI().toString()) })
        controller.session.messages += question
        val answer = StringBuilder()
        // Completed by onComplete with the final value. get waits at most 30 seconds and then
        // throws, which fails the test.
        val done = CompletableFuture<ConversationProgressValue>()
        val streamed = object : ConversationProgressHandler() {
            // Progress values without reply text add nothing; only text chunks are appended.
            override fun onProgress(value: ConversationProgressValue) { value.reply?.let(answer::append) }
            override fun onComplete(value: ConversationProgressValue) { done.complete(value) }
        }
        val persisted = PersistenceProgressHandler(question, controller, store)
        runBlocking {
            controller.conversationService.onReply(question, object : ConversationProgressHandler() {
                override fun onProgress(value: ConversationProgressValue) { streamed.onProgress(value); persisted.onProgress(value) }
                // The persisting handler completes first, so the turn is already stored when done
                // completes and ask returns. The store is read right after the second ask.
                override fun onComplete(value: ConversationProgressValue) { persisted.onComplete(value); streamed.onComplete(value) }
            })
        }
        done.get(30, SECONDS)
        return answer.toString()
    }

    @Test
    fun `a message streams its answer, the conversation goes on, and each turn is stored`() {
        val project = ProjectManager.getInstance().loadAndOpenProject(File(dir, "project").apply { mkdirs() }.path)
        val store = XdChatSessionPersistenceService(Project(project) { File(dir, "store").toPath() }, "octo")
        val session = ChatSession(GitHubUser("octo"))
        // The session is stored before any turn, so the store has exactly one session for the
        // turns to be added to, and getSessions().single() depends on that.
        store.persistSession(toPersistedChatSession(session, project.name, Client()))
        val controller = Controller(session)
        val main = File(dir, "Main.kt").apply { writeText("fun main() {\n    println(1)\n}\n") }

        val first = ask(controller, store, "What does Main do?", listOf(main))
        // The first answer gives the session a conversation id, and later questions must reuse it.
        val conversation = session.conversationId
        assertTrue(conversation.isNotEmpty())

        // The second answer's text is fixed, so it is checked exactly. The unchanged id shows the
        // question went to the same conversation.
        assertEquals("You asked: And then?", ask(controller, store, "And then?"))
        assertEquals(conversation, session.conversationId)

        val stored = store.getSessions().single().toChatSession(session.user).messages
        // The stored turns start at index 1, so drop(1) leaves the two questions and two answers
        // in the order they were sent.
        assertEquals(listOf("What does Main do?", first, "And then?", "You asked: And then?"), stored.drop(1).map { it.content })
        assertEquals(listOf(main.toURI().toString()), stored[1].references.map { (it as FileChatReference).uri })
        // Closes the store at the end of the test.
        store.dispose()
    }

    /** Sends [content] with the answer's view as the program joins them, locking the session as the input does. */
    private fun answerInView(controller: Controller, content: String): CopilotMessageComponent {
        // The view starts as an empty Copilot response with its loading icon shown. Its retry does
        // nothing.
        val view = CopilotMessageComponent(
            ChatMessage(ChatMessageType.RESPONSE, Users.getCopilotUser()), RetryMessage {}, controller.conversationService,
            ProjectManager.getInstance().defaultProject, showLoadingIcon = true,
        )
        // Locked the way the input locks it. The progress handler unlocks it when the answer ends,
        // which is what awaitTrue watches for.
        controller.lockSession()
        val question = ChatMessage(ChatMessageType.QUERY, controller.session.user, content)
        // runBlocking returns once onReply does, while the view may still be streaming, so callers
        // wait on the lock or the view.
        runBlocking { controller.conversationService.onReply(question, CopilotMessageComponentProgressHandler(view, controller)) }
        return view
    }

    @Test
    fun `a conversation started again sends each earlier turn and the new question once`() {
        val session = ChatSession(GitHubUser("octo"))
        session.messages += ChatMessage(ChatMessageType.QUERY, session.user, "What does Main do?")
        // One query and one response make one earlier turn, hence "(following 1 earlier turn)" in
        // the answer.
        session.messages += ChatMessage(ChatMessageType.RESPONSE, Users.getCopilotUser(), "It prints 1.")
        val controller = Controller(session)
        val view = answerInView(controller, "And then?")
        awaitTrue { controller.isUnlocked(controller.session) }

        assertEquals("You asked: And then? (following 1 earlier turn)", view.chatMessage.content)
    }

    @Test
    fun `Stop ends a streaming answer where it is, marked cancelled, and the session takes questions again`() {
        // Twenty long lines give the @project question enough material that its answer is still
        // streaming when Stop arrives.
        File(dir, "Main.kt").writeText((1..20).joinToString("\n") { "val main$it = \"the main value number $it\"" })
        ProjectManager.getInstance().loadAndOpenProject(dir.path)
        val controller = Controller(ChatSession(GitHubUser("octo")))
        val view = answerInView(controller, "@project main")
        // Waits for the first chunk, so Stop has a partial answer to cut.
        awaitTrue { view.chatMessage.content.isNotEmpty() }
        controller.stopActiveResponses()

        awaitTrue { controller.isUnlocked(controller.session) }
        val cut = view.chatMessage.content
        // Leaves 500 ms for any chunk that might arrive late; the equal content afterwards shows
        // nothing was appended after the stop.
        Thread.sleep(500)
        assertEquals(ChatMessageStatus.CANCELLED, view.chatMessage.status)
        assertEquals(cut, view.chatMessage.content)
        // Under 200 characters shows the answer stopped early, not after streaming in full.
        assertTrue(cut.length < 200, cut)
    }

    @Test
    fun `a question the server rejects ends with its error and the session takes questions again`() {
        // A conversation id the server does not know, so the question is rejected.
        val controller = Controller(ChatSession(GitHubUser("octo")).apply { conversationId = "gone" })
        val view = answerInView(controller, "And then?")
        // The error shows as a NotificationComponent inside the answer's view.
        awaitTrue { view.find<NotificationComponent>().isNotEmpty() }

        assertEquals(ChatMessageStatus.ERROR, view.chatMessage.status)
        // Checked right away, without waiting: by the time the error shows, the session is already
        // unlocked.
        assertTrue(controller.isUnlocked(controller.session))
    }
}
