/*
 * Tests the completion actions end to end on an editor opened over a project in a temporary
 * folder. Each test writes text, places the caret, starts an action or presses a key, waits until
 * a result can be taken, then checks the text. editorAt opens the file and sets the caret. perform
 * runs an action through ActionManager with a data context that holds the editor and its project,
 * so the action finds them as it would from the main menu. Proposals arrive asynchronously, so
 * each step that needs one is polled with awaitTrue on the event thread until it succeeds.
 */
package com.github.cyvotia.actions

import com.github.cyvotia.chat.window.find
import com.github.cyvotia.edit.awaitTrue
import com.github.cyvotia.inline.CopilotInlineCompletionProvider
import com.github.cyvotia.inline.openEditor
import com.github.cyvotia.inline.openProject
import com.github.cyvotia.lang.agent.PaidLanguageServer
import com.github.cyvotia.toolWindow.OpenCopilotToolWindowManager
import com.intellij.codeInsight.inline.completion.InlineCompletionHandler
import com.intellij.launcher.ActionMenus
import com.intellij.launcher.PluginXml
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.impl.SimpleDataContext
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.wm.ToolWindowManager
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.extension.ExtendWith
import org.junit.jupiter.api.io.TempDir
import java.awt.EventQueue
import java.io.File
import javax.swing.JButton
import javax.swing.JTextArea
import javax.swing.KeyStroke

@ExtendWith(PaidLanguageServer::class)
class CompletionActionsTest {
    /**
     * JUnit gives each test a fresh directory, and openProject writes the test's files into it.
     */
    @TempDir
    lateinit var dir: File

    private fun editorAt(text: String, caret: Int): Editor {
        val editor = openEditor(openProject(dir, "Main.txt" to text), "Main.txt")
        // Swing components must be changed on the event dispatch thread, and invokeAndWait makes
        // sure the caret is set before the editor is returned.
        EventQueue.invokeAndWait { (editor.contentComponent as JTextArea).caretPosition = caret }
        return editor
    }

    private fun perform(action: com.intellij.openapi.actionSystem.AnAction, editor: Editor) = EventQueue.invokeAndWait {
        // The editor and the project go under the key names that actions read from their context.
        val context = SimpleDataContext(mapOf(CommonDataKeys.EDITOR.name to editor, CommonDataKeys.PROJECT.name to editor.project))
        // tryToExecute reports false when the action did not run, so a disabled action fails here
        // instead of as a timeout in a later wait.
        assertTrue(ActionManager.getInstance().tryToExecute(action, context, ActionPlaces.MAIN_MENU))
    }

    @Test
    fun `requesting completions shows the proposal at the caret, and Tab inserts it`() {
        val text = "val counter = 1\nprintln(cou)"
        // The caret sits before ')', so the prefix "cou" is completed inside the parentheses and
        // ")" stays after the inserted "nter".
        val editor = editorAt(text, text.lastIndexOf(')'))
        val handler = InlineCompletionHandler.install(editor, listOf(CopilotInlineCompletionProvider()), editor.project!!)!!
        perform(CopilotRequestCompletionsAction(), editor)
        // insert() is retried until it reports an insertion, which can only happen once a proposal
        // is shown.
        awaitTrue(onEdt = true) { handler.insert() }
        assertEquals("val counter = 1\nprintln(counter)", (editor.contentComponent as JTextArea).text)
    }

    @Test
    fun `a proposal on a blank line takes its own indentation once inserted`() {
        // The text ends with two tabs on a blank line inside f.
        val text = "class A {\n\tvoid f() {\n\t\tx();\n\t\t"
        val editor = editorAt(text, text.length)
        val handler = InlineCompletionHandler.install(editor, listOf(CopilotInlineCompletionProvider()), editor.project!!)!!
        perform(CopilotRequestCompletionsAction(), editor)
        awaitTrue(onEdt = true) { handler.insert() }
        // The proposal's "}" lands with one tab, not after the two tabs the line already had, so
        // the inserted text keeps its own indentation.
        assertEquals("class A {\n\tvoid f() {\n\t\tx();\n\t}", editor.document.text)
    }

    @Test
    fun `the completions panel lists every proposal for the caret, and accepting one replaces its whole range`() {
        val text = "int count = 0, counter = 1;\nint w = cou + 1;"
        val editor = editorAt(text, text.lastIndexOf(" + 1"))
        // Registers the tool window under the id that OpenCopilotAction looks up, so the panel has
        // a place to appear.
        val toolWindow = ToolWindowManager.getInstance(editor.project!!).registerToolWindow(OpenCopilotToolWindowManager.TOOL_WINDOW_ID, null)
        perform(OpenCopilotAction(), editor)
        awaitTrue(onEdt = true) { toolWindow.component.find<JTextArea>().isNotEmpty() }
        // Each text area shows the whole line with one proposal applied, and "counter" is listed
        // before "count".
        assertEquals(listOf("int w = counter + 1;", "int w = count + 1;"), toolWindow.component.find<JTextArea>().map { it.text })
        // The first button accepts the first proposal, so only "cou" becomes "counter" and " + 1;"
        // stays.
        EventQueue.invokeAndWait { toolWindow.component.find<JButton>().first().doClick() }
        assertEquals("int count = 0, counter = 1;\nint w = counter + 1;", editor.document.text)
    }

    @Test
    fun `the plugin's keys, ordered by its promoter, cycle the proposals and insert the next word`() {
        PluginXml.register()
        val project = openProject(dir, "Main.java" to "int count = 0, counter = 1;\ncou")
        InlineCompletionHandler.installOnEditors(project)
        val editor = openEditor(project, "Main.java")
        EventQueue.invokeAndWait { (editor.contentComponent as JTextArea).caretPosition = editor.document.textLength }
        val context = SimpleDataContext(mapOf(CommonDataKeys.EDITOR.name to editor, CommonDataKeys.PROJECT.name to project))
        // Each key is retried until runShortcut reports that it ran an action, because the keys
        // only act once their proposal is there.
        val key = { keys: String -> awaitTrue(onEdt = true) { ActionMenus.runShortcut(KeyStroke.getKeyStroke(keys), context) } }

        // Checked once, without waiting: before any proposal exists, control RIGHT runs no action.
        EventQueue.invokeAndWait { assertFalse(ActionMenus.runShortcut(KeyStroke.getKeyStroke("control RIGHT"), context)) }
        key("alt BACK_SLASH")
        key("alt CLOSE_BRACKET") // once "counter" shows: every proposal is fetched and "count" shown
        // Inserts only the next word of the shown proposal "count", so "cou" becomes "count".
        key("control RIGHT")
        assertEquals("int count = 0, counter = 1;\ncount", editor.document.text)
    }
}
