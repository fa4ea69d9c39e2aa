/*
 * Checks that CopilotEditMessageComponent, fed an answer in two chunks that split a fenced Kotlin
 * block, ends with the joined text in its EditMessage once its typewriter is flushed. It must also
 * show two HtmlContentComponent views: the text before the code block and the text after it.
 */
package com.github.cyvotia.edit.message

import com.github.cyvotia.chat.message.ChatMessageType
import com.github.cyvotia.chat.message.HtmlContentComponent
import com.github.cyvotia.chat.user.Users
import com.github.cyvotia.chat.window.find
import com.github.cyvotia.edit.withEditSessions
import com.intellij.openapi.project.ProjectManager
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File
import javax.swing.SwingUtilities

class CopilotEditMessageComponentTest {
    @TempDir
    lateinit var dir: File

    @Test
    fun `an answer typed in chunks ends as its whole text, one view per Markdown part`() = withEditSessions(ProjectManager.getInstance().loadAndOpenProject(dir.path)) { manager ->
        val answer = CopilotEditMessageComponent(
            EditMessage(type = ChatMessageType.RESPONSE, user = Users.getCopilotUser()), manager.currentEditSessionController.conversationService, manager.project,
        )
        // Both chunks are passed on the EDT; the first ends inside the open fence, which only the
        // second closes.
        SwingUtilities.invokeAndWait {
            answer.updateContent("First *part*\n\n```kotlin\nval a = 1\n")
            answer.updateContent("```\n\nSecond part\n")
        }
        var completed = false
        // The listener is attached before flush, so completion cannot be missed.
        answer.typeWriter.addOnCompleteListener { completed = true }
        answer.typeWriter.flush()
        // Lets EDT work queued by the flush run before the checks.
        SwingUtilities.invokeAndWait {}

        assertEquals(true, completed)
        assertEquals("First *part*\n\n```kotlin\nval a = 1\n\n```\n\nSecond part\n", answer.editMessage.content.toStringContent())
        val html = answer.find<HtmlContentComponent>().map { it.text }
        assertEquals(2, html.size)
        assertEquals(true, "First" in html[0] && "Second part" in html[1], html.toString())
    }
}
