/*
 * Checks ChatInputController's key handling on a bare JBTextArea: Up and Down through history,
 * Enter with its lock rule, and picking a prompt template. Actions are fired by name through the
 * area's action map on the event thread, as their key bindings would fire them. The callback
 * passed last collects each sent text in sent. JUnit makes a new instance for each test, so
 * controller, area and sent start fresh every time.
 */
package com.github.cyvotia.chat.input

import com.github.cyvotia.chat.conversation.ConversationService
import com.github.cyvotia.chat.conversation.agent.CopilotAgentConversationService
import com.github.cyvotia.chat.input.prompt.templates.PromptTemplateService
import com.github.cyvotia.chat.session.ChatLockListener
import com.github.cyvotia.chat.session.ChatSession
import com.github.cyvotia.chat.session.ChatUnlockListener
import com.github.cyvotia.chat.session.SessionController
import com.github.cyvotia.chat.session.SessionManager
import com.github.cyvotia.chat.user.GitHubUser
import com.github.cyvotia.edit.awaitTrue
import com.intellij.openapi.project.ProjectManager
import com.intellij.ui.components.JBTextArea
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.awt.event.ActionEvent
import javax.swing.SwingUtilities

class ChatInputControllerTest {
    /** A session with a manager that locks it while an answer streams. */
    private class Controller : SessionController() {
        override val session = ChatSession(GitHubUser("octo"))
        override val conversationService: ConversationService = CopilotAgentConversationService(this)
        /**
         * Ids of the sessions that are locked; a session counts as unlocked when its id is absent.
         */
        val locked = mutableSetOf<String>()
        override val chatSessionManager = object : SessionManager {
            override val project get() = ProjectManager.getInstance().defaultProject
            override fun deleteChatSession(chatSession: ChatSession) {}
            override fun deleteAllChatSessions() {}
            override fun getChatSessions(limit: Int?) = listOf(session)
            override fun lockSession(chatSession: ChatSession) { locked += chatSession.id }
            override fun unlockSession(chatSession: ChatSession) { locked -= chatSession.id }
            override fun isUnlocked(chatSession: ChatSession) = chatSession.id !in locked
            override fun addUnlockListener(chatUnlockListener: ChatUnlockListener) {}
            override fun addLockListener(chatLockListener: ChatLockListener) {}
        }
    }

    private val controller = Controller()
    private val area = JBTextArea()
    private val sent = mutableListOf<String>()

    /**
     * Building the controller binds its actions into the area, so it must run before any press.
     */
    private fun input() = ChatInputController(area, controller, PromptTemplatePopupController(area) {}, ignoredSkillsProvider = { emptyList() }) { text, _ -> sent += text }

    /**
     * An action name that was never bound gives null here, and the call then fails the test.
     */
    private fun press(action: String) = SwingUtilities.invokeAndWait { area.actionMap[action].actionPerformed(ActionEvent(area, 0, action)) }

    private fun type(text: String) = SwingUtilities.invokeAndWait { area.text = text }

    @Test
    fun `Up at the start recalls older inputs, Down at the end newer ones and then an empty input`() {
        controller.session.history.add("first question")
        controller.session.history.add("second question")
        input()

        // Up starts from the newest entry, so "second question" comes before "first question".
        press("upAction")
        assertEquals("second question", area.text)
        press("upAction")
        assertEquals("first question", area.text)
        // The caret goes to the end, because Down only moves through history from there.
        SwingUtilities.invokeAndWait { area.caretPosition = area.text.length }
        press("downAction")
        assertEquals("second question", area.text)
        press("downAction")
        // Going past the newest entry leaves an empty input.
        assertEquals("", area.text)
    }

    @Test
    fun `Enter sends the trimmed input unless the session waits for an answer, and clears the draft`() {
        // A saved draft, which a successful send must clear to null.
        controller.session.input = "draft"
        input()
        controller.lockSession()
        press("enterAction")
        // While the session is locked, Enter sends nothing.
        assertTrue(sent.isEmpty())

        controller.unlockSession()
        type("  What does Main do?  ")
        press("enterAction")
        // Spaces on both sides are trimmed before sending.
        assertEquals(listOf("What does Main do?"), sent)
        assertEquals("", area.text)
        assertEquals(null, controller.session.input)
    }

    @Test
    fun `a slash with letters offers the matching templates and Enter takes the highlighted one`() {
        PromptTemplateService.init()
        // Templates load asynchronously after init, so the test waits until some exist.
        awaitTrue { PromptTemplateService().getPromptTemplates().isNotEmpty() }
        val popup = PromptTemplatePopupController(area) {}
        ChatInputController(area, controller, popup, ignoredSkillsProvider = { emptyList() }) { text, _ -> sent += text }

        type("/te")
        popup.updateState("/te")
        // An empty invokeAndWait lets the event work queued by updateState run before the popup
        // state is read.
        SwingUtilities.invokeAndWait {}
        assertTrue(popup.isPopupEnabled)
        press("enterAction")

        // Enter goes to the popup, which replaces "/te" with its highlighted "/tests" and sends
        // nothing.
        assertEquals("/tests", area.text)
        assertFalse(popup.isPopupEnabled)
        assertTrue(sent.isEmpty())
    }
}
