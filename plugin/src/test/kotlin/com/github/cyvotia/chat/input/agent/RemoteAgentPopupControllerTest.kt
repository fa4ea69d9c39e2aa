/*
 * Checks that choosing an agent rewrites the partial mention "@pro" to "@project " and keeps the
 * rest of the question.
 */
package com.github.cyvotia.chat.input.agent

import com.github.cyvotia.chat.agent.RemoteAgent
import com.github.cyvotia.chat.agent.RemoteAgentService
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Test
import javax.swing.JTextArea
import javax.swing.SwingUtilities

class RemoteAgentPopupControllerTest {
    @Test
    fun `picking an agent replaces the mention being typed and keeps the question`() {
        val input = JTextArea("@pro what is in this project?")
        val popup = RemoteAgentPopupController(input, RemoteAgentService()) {}

        // Selected on the event thread, where Swing text changes belong.
        SwingUtilities.invokeAndWait { popup.select(RemoteAgentListItem(RemoteAgent("project", "Project", "Answers about the project"))) }

        assertEquals("@project what is in this project?", input.text)
        // The caret ends right after the inserted mention and its space, at offset 9.
        assertEquals("@project ".length, input.caretPosition)
        assertFalse(popup.isPopupEnabled)
    }
}
