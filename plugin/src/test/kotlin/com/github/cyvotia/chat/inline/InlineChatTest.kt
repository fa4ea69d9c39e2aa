/*
 * Drives inline chat through its buttons. The test opens it on a selection, sends a prompt,
 * rejects and then accepts the proposed edit, retries the answer, and closes the popup. field
 * reads private fields by reflection to reach the popup and its content. click presses, on the
 * event thread, the first button under a component, matched by its text when one is given.
 */
package com.github.cyvotia.chat.inline

import com.github.cyvotia.chat.message.CopilotMessageComponent
import com.github.cyvotia.chat.message.RetryMessageAction
import com.github.cyvotia.chat.window.find
import com.github.cyvotia.edit.awaitTrue
import com.github.cyvotia.inline.openEditor
import com.github.cyvotia.inline.openProject
import com.github.cyvotia.lang.agent.PaidLanguageServer
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.impl.ActionButton
import com.intellij.openapi.actionSystem.impl.SimpleDataContext
import com.intellij.openapi.ui.popup.JBPopup
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.extension.ExtendWith
import org.junit.jupiter.api.io.TempDir
import java.awt.Component
import java.awt.EventQueue
import java.io.File
import javax.swing.JButton
import javax.swing.JTextArea

@ExtendWith(PaidLanguageServer::class)
class InlineChatTest {
    @TempDir
    lateinit var dir: File

    /**
     * Uses the receiver's own class, so on the InlineChatService object it reads that object's
     * field.
     */
    private fun Any.field(name: String) = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this)

    private fun click(component: Component, text: String? = null) =
        EventQueue.invokeAndWait { component.find<JButton>().first { text == null || it.text == text }.doClick() }

    @Test
    fun `inline chat changes the selection with Accept or Reject, asks again, and closes`() {
        val original = "val x = 1\nprint(a + a)\n"
        val changed = "val x = 1\nprint(b + b)\n"
        val editor = openEditor(openProject(dir, "Main.kt" to original), "Main.kt")
        // "val x = 1\n" is 10 characters long, so offsets 10 to 22 select "print(a + a)" without
        // its newline.
        EventQueue.invokeAndWait { (editor.contentComponent as JTextArea).select(10, 22) }
        EventQueue.invokeAndWait {
            val context = SimpleDataContext(mapOf(CommonDataKeys.PROJECT.name to editor.project, CommonDataKeys.EDITOR.name to editor))
            OpenInlineChatAction().actionPerformed(AnActionEvent.createFromDataContext(ActionPlaces.EDITOR_POPUP, null, context))
        }
        val popup = (InlineChatService.field("popups") as Map<*, *>)[editor] as JBPopup
        val chat = popup.field("content") as InlineChatComponent

        EventQueue.invokeAndWait { chat.inputPanel.inputComponent.text = "replace \"a\" with \"b\"" }
        click(chat, "Send")
        // Waits for both the edited text and the Reject button, which shows the change is applied
        // but still awaits a decision.
        awaitTrue { editor.document.text == changed && chat.find<JButton>().any { it.text == "Reject" } }
        click(chat, "Reject")
        // Reject puts the selected text back as it was.
        assertEquals(original, editor.document.text)

        val answer = chat.find<CopilotMessageComponent>().single()
        // The retry button is the ActionButton whose action is RetryMessageAction. It only becomes
        // visible after the answer ends.
        val retry = answer.find<ActionButton>().single { it.action is RetryMessageAction }
        awaitTrue { retry.isVisible }
        click(retry)
        // Compared by identity, to show that retrying replaced the answer with a new component
        // that again offers Accept.
        awaitTrue { chat.find<CopilotMessageComponent>().single() !== answer && chat.find<JButton>().any { it.text == "Accept" } }
        click(chat, "Accept")
        assertEquals(changed, editor.document.text)

        click(chat.find<ActionButton>().single { it.action is CloseInlineChatAction })
        // The close button disposes the popup, not just hides it.
        assertTrue(popup.isDisposed)
    }
}
