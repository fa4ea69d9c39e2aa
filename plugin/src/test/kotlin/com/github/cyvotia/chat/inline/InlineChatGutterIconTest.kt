/*
 * Checks the inline chat gutter icon. It sits on the caret's line, and its click action opens an
 * inline chat popup for that editor. With the setting off, it is gone after the next caret move.
 * The popup is read by reflection from InlineChatService's private popups map, whose key is the
 * editor.
 */
package com.github.cyvotia.chat.inline

import com.github.cyvotia.chat.window.CopilotChatToolWindowFactory
import com.github.cyvotia.inline.openEditor
import com.github.cyvotia.inline.openProject
import com.github.cyvotia.settings.CopilotApplicationSettings
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.impl.SimpleDataContext
import com.intellij.openapi.ui.popup.JBPopup
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File
import javax.swing.JTextArea
import javax.swing.SwingUtilities

class InlineChatGutterIconTest {
    @TempDir
    lateinit var dir: File

    @Test
    fun `the icon follows the caret line while the setting is on, opens inline chat there, and goes with the setting off`() {
        CopilotChatToolWindowFactory() // made by the host at start; it registers the gutter icon
        val project = openProject(dir, "a.txt" to "one\ntwo\nthree\n")
        val editor = openEditor(project, "a.txt")
        // Reads the highlighters again on each call, so it always reflects the current state.
        val icons = { editor.markupModel.allHighlighters.filter { it.gutterIconRenderer != null } }

        SwingUtilities.invokeAndWait { (editor.contentComponent as JTextArea).caretPosition = 5 }
        val icon = icons().single()
        assertEquals(1, editor.document.getLineNumber(icon.startOffset))
        SwingUtilities.invokeAndWait {
            icon.gutterIconRenderer!!.getClickAction()!!.actionPerformed(AnActionEvent.createFromDataContext("ICON_NAVIGATION", null, SimpleDataContext.getProjectContext(project)))
        }
        val popups = InlineChatService::class.java.getDeclaredField("popups").apply { isAccessible = true }.get(InlineChatService) as Map<*, *>
        assertTrue((popups[editor] as JBPopup).let { it.isVisible && it.content is InlineChatComponent })

        CopilotApplicationSettings.settings().inlineChatGutterIcon = false
        // Offset 9 is in "three". The caret move after the setting change is what triggers the
        // check that finds no icon.
        SwingUtilities.invokeAndWait { (editor.contentComponent as JTextArea).caretPosition = 9 }
        assertTrue(icons().isEmpty())
    }
}
