/*
 * Drives one chat window, opened once for the whole class on a temporary project with two seeded
 * files, through the controls and notices of answers. The companion sets up the window, and its
 * chat, controller and project getters read the window's first tab again on every use. Each test
 * goes through ask, which clears references, attaches the named files, sends, waits for the
 * session to unlock and returns the last answer component. click and clickButton then press
 * controls on the EDT, and clipboard and serverReport read back the effects. All tests share one
 * session, so answers pile up and each test works on the last answer or on components it captured.
 */
package com.github.cyvotia.chat.message

import com.github.cyvotia.chat.agent.RemoteAgentService
import com.github.cyvotia.chat.agent.avatar.AgentAvatarService
import com.github.cyvotia.chat.agent.avatar.RemoteAgentAvatar
import com.github.cyvotia.chat.followup.FollowUpComponent
import com.github.cyvotia.chat.input.UserMessageListener
import com.github.cyvotia.chat.input.agent.RemoteAgentList
import com.github.cyvotia.chat.message.codeblock.CodeBlockContainer
import com.github.cyvotia.chat.message.codeblock.CopyCodeBlockAction
import com.github.cyvotia.chat.message.codeblock.InsertCodeBlockAction
import com.github.cyvotia.chat.message.codeblock.InsertIntoTerminalAction
import com.github.cyvotia.chat.panels.CodeCitationPanel
import com.github.cyvotia.chat.references.ChatReferenceAdditionListener
import com.github.cyvotia.chat.references.ChatReferenceRemovalListener
import com.github.cyvotia.chat.references.ReferenceComponent
import com.github.cyvotia.chat.session.component.ChatSessionTransitionalComponent
import com.github.cyvotia.chat.window.await
import com.github.cyvotia.chat.window.chatTab
import com.github.cyvotia.chat.window.find
import com.github.cyvotia.chat.window.openChatToolWindow
import com.github.cyvotia.debug.DiagnosticsCommand
import com.github.cyvotia.edit.awaitTrue
import com.github.cyvotia.lang.agent.CopilotAgentProcessService
import com.github.cyvotia.lang.agent.PaidLanguageServer
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.impl.ActionButton
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.ide.CopyPasteManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowManager
import org.jetbrains.plugins.terminal.TerminalToolWindowFactory
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.extension.ExtendWith
import org.junit.jupiter.api.io.TempDir
import java.awt.Component
import java.awt.datatransfer.DataFlavor
import java.io.File
import javax.swing.JButton
import javax.swing.JLabel
import javax.swing.JTextArea
import javax.swing.SwingUtilities

/** The controls and notices of answers, in one chat window of a project, against the test-only paid server. */
@ExtendWith(PaidLanguageServer::class)
class ChatAnswerTest {
    companion object {
        @TempDir
        lateinit var dir: File
        /**
         * Set once in open; every getter below derives from it.
         */
        private lateinit var window: ToolWindow
        /**
         * Read again on each use from the window's first content, so it follows whatever sits in
         * that tab at that moment; the cast throws if the first tab is not the chat component.
         */
        private val chat get() = window.contentManager.contents[0].component as ChatSessionTransitionalComponent
        /**
         * Chained through chat, so project is always the project of the current controller's
         * session manager.
         */
        private val controller get() = chat.chatSessionComponent.controller
        private val project get() = controller.chatSessionManager.project

        @JvmStatic
        @BeforeAll
        fun open() {
            // Both code-block tests attach this file, and the copied Kotlin block is expected to
            // equal this text without its final newline.
            File(dir, "Main.kt").writeText("fun main() {\n    println(1)\n}\n")
            // The citation test attaches this file and expects its answer to show a citation
            // panel.
            File(dir, "lib.js").writeText("// SPDX-License-Identifier: MIT\nconst x = 1;\n")
            // chatTab blocks until the first tab holds the chat component, so the getters work
            // once open returns.
            window = openChatToolWindow(dir).apply { chatTab() }
            // The Insert into Terminal test later looks up the tool window named Terminal and
            // fails if it is absent.
            TerminalToolWindowFactory.register(project)
        }
    }

    /** Asks [question] (with only the [files] referenced) by [send] and returns the last answer once it ended. */
    private fun ask(question: String, vararg files: String, model: String? = null, send: () -> Unit = {
        UserMessageListener.onUserMessage(question, controller.session, null, null, null, model)
    }): CopilotMessageComponent {
        // Removes every reference left by earlier questions, on the EDT because it changes Swing
        // components; without it, files attached in one test would go with the next question.
        SwingUtilities.invokeAndWait { chat.find<ReferenceComponent>().forEach(ChatReferenceRemovalListener::onReferenceRemoval) }
        // Each name is resolved under dir; the !! fails the test if the file was never written.
        files.forEach { ChatReferenceAdditionListener.onReferenceAddition(project, LocalFileSystem.getInstance().findFileByIoFile(File(dir, it))!!) }
        // By default this sends question with the optional model; tests that pass their own send
        // (clicking Retry or Enable, or submitting the input) make question and model unused.
        send()
        // An unlocked session is how an ended answer is recognized; returning earlier would give
        // an answer still being written.
        window.await { controller.isUnlocked(controller.session) }
        // Searches the whole window, so this is the newest answer; answers from earlier tests stay
        // above it.
        return chat.find<CopilotMessageComponent>().last()
    }

    /** Clicks the action's button once it shows (an ended answer updates its buttons on the EDT). */
    private fun Component.click(action: (AnAction) -> Boolean) {
        // Polls on the EDT until a matching visible button exists, so the click below does not
        // throw on a missing button.
        awaitTrue(onEdt = true) { find<ActionButton>().any { action(it.action) && it.isVisible } }
        // Takes the last matching visible button, which is the newest one when the component holds
        // several answers, and clicks the JButton that is its first child.
        SwingUtilities.invokeAndWait { (find<ActionButton>().last { action(it.action) && it.isVisible }.getComponent(0) as JButton).doClick() }
    }

    /**
     * Clicks the first button with exactly this text, on the EDT; it throws if none exists, so
     * callers use it only once the button is shown.
     */
    private fun Component.clickButton(text: String) = SwingUtilities.invokeAndWait { find<JButton>().first { it.text == text }.doClick() }

    /**
     * Reads the clipboard as a String through the IDE's copy-paste manager.
     */
    private fun clipboard() = CopyPasteManager.getInstance().getContents<String>(DataFlavor.stringFlavor)

    /**
     * Runs the diagnostics command on the language server and blocks for the result with a limit
     * of 5000; the tests search the report for the lines the server records about copies, inserts
     * and feedback.
     */
    private fun serverReport() = CopilotAgentProcessService.getInstance().executeCommand(DiagnosticsCommand()).blockingGet(5000)!!.report

    @Test
    fun `Copy puts the Markdown of an answer on the clipboard`() {
        // The expected text shows that the test server answers this question by echoing it after
        // "You asked: ".
        val answer = ask("What is Markdown?")
        answer.click { it is CopyMarkdownContentsAction }
        assertEquals("You asked: What is Markdown?", clipboard())
    }

    @Test
    fun `the last answer offers Retry once it ended, which asks its question again in its place`() {
        val first = ask("First question")
        val last = ask("Second question")
        // Only the last answer offers Retry: the first answer, now followed by another, must show
        // no visible Retry button.
        assertFalse(first.find<ActionButton>().any { it.action is RetryMessageAction && it.isVisible })

        // The send step clicks Retry on the previous last answer instead of sending text, and ask
        // still waits for the unlock and returns the new last answer.
        val again = ask("Second question") { last.click { it is RetryMessageAction } }

        // Retry replaces the old answer component instead of adding one below it.
        assertFalse(last in chat.find<CopilotMessageComponent>())
        assertEquals("You asked: Second question", again.chatMessage.content)
    }

    @Test
    fun `each fenced block shows as a code block whose Copy and Insert at Caret tell the server`() {
        // With Main.kt attached, the answer holds two fenced blocks, Kotlin first and then shell.
        val answer = ask("What is in Main.kt?", "Main.kt")
        val blocks = answer.find<CodeBlockContainer>()
        assertEquals(listOf("kotlin", "bash"), blocks.map { it.codeBlockPanel.code.language })
        // An empty notes.txt is opened and focused so Insert at Caret has a caret to write into;
        // the assertion below reads the file back from disk.
        val notes = File(dir, "notes.txt").apply { writeText("") }
        FileEditorManager.getInstance(project).openFile(LocalFileSystem.getInstance().findFileByIoFile(notes)!!, true)

        // Block 0 is copied and block 1 inserted, matching the indexes the report is searched for
        // below.
        blocks[0].click { it is CopyCodeBlockAction }
        blocks[1].click { it is InsertCodeBlockAction }

        assertEquals("fun main() {\n    println(1)\n}", clipboard())
        assertEquals("wc -l 'Main.kt'", notes.readText())
        val report = serverReport()
        // Report lines are keyed by the answer's turn id and the block index, so both actions must
        // have reached the server for this answer; the report becomes the failure message.
        assertTrue(report.contains("${answer.chatMessage.turnId} code block 0 copied") && report.contains("${answer.chatMessage.turnId} code block 1 inserted"), report)
    }

    @Test
    fun `Insert into Terminal, offered for the shell block only, types it into the Terminal window`() {
        val blocks = ask("What is in Main.kt?", "Main.kt").find<CodeBlockContainer>()
        // The Kotlin block must have no Insert into Terminal button at all, visible or not.
        assertFalse(blocks[0].find<ActionButton>().any { it.action is InsertIntoTerminalAction })

        blocks[1].click { it is InsertIntoTerminalAction }

        val terminal = ToolWindowManager.getInstance(project).getToolWindow("Terminal")!!
        // Polls until some text area in the Terminal window contains the inserted command.
        terminal.await { it.component.find<JTextArea>().any { area -> area.text.contains("wc -l 'Main.kt'") } }
    }

    @Test
    fun `a like on a finished answer is stored with its turn and reaches the server`() {
        val answer = ask("Was this helpful?")

        // Rate actions share one class, so the Helpful one is picked by its template text.
        answer.click { it is RateMessageAction && it.templatePresentation.text == "Helpful" }

        val turn = answer.chatMessage.turnId
        // The rating is checked on the stored session with the current id; single fails unless
        // exactly one response of this turn is stored.
        val stored = controller.chatSessionManager.getChatSessions().first { it.id == controller.session.id }.messages
        assertEquals(ChatMessageRating.LIKED, stored.single { it.type == ChatMessageType.RESPONSE && it.turnId == turn }.rating)
        // The like shows in the report as rating 1 for this turn.
        assertTrue(serverReport().contains("feedback: $turn rated 1"))
    }

    @Test
    fun `an answer with code citations shows their panel when it ends`() {
        val answer = ask("What is lib.js?", "lib.js")
        // singleOrNull keeps the wait from passing unless exactly one citation panel exists and is
        // visible.
        awaitTrue(onEdt = true) { answer.find<CodeCitationPanel>().singleOrNull()?.isVisible == true }
    }

    @Test
    fun `an agent's confirmation request offers Accept and Dismiss, and the choice goes with the next question`() {
        // @stats gets a confirmation request; Accept can be clicked at once because ask has
        // already waited for the answer to end.
        ask("@stats").clickButton("Accept")
        val input = chat.chatSessionComponent.chatInputPanel.getTextInputArea()

        // Sends through the real input area and its controller on the EDT, the same path a typed
        // question takes, so the pending choice goes with this question.
        val answer = ask("Go ahead") { SwingUtilities.invokeAndWait { input.text = "Go ahead"; input.chatInputController.submit() } }

        // The answer's content is the failure message, so a wrong reply is shown in full.
        assertTrue(answer.chatMessage.content.startsWith("The project's "), answer.chatMessage.content)
    }

    @Test
    fun `a model the policy does not enable shows the model-policy notice, whose Enable hides it and asks again with that model`() {
        // Asking with a model the policy does not enable makes the answer show exactly one
        // model-policy notice.
        val failed = ask("Which model?", model = "stand-in-preview")
        val notice = failed.find<ModelPolicyNotificationComponent>().single()

        // Visibility is recorded on the EDT right after the click, to show that the click itself
        // does not hide the notice.
        var shownAfterClick = false
        val answer = ask("Which model?") {
            SwingUtilities.invokeAndWait { notice.find<JButton>().first { it.text == "Enable" }.doClick(); shownAfterClick = notice.isVisible }
            awaitTrue(onEdt = true) { !notice.isVisible } // the server's answer is handled after the click
        }

        assertTrue(shownAfterClick)
        // Model and content are compared as one pair, so a mismatch shows both; the new answer
        // keeps the model of the failed request.
        assertEquals("stand-in-preview" to "You asked: Which model?", answer.chatMessage.model to answer.chatMessage.content)
    }

    @Test
    fun `an agent's answers and the @ list show its avatar, one cached avatar per agent`() {
        // Addressing @project yields an answer whose agent label carries a RemoteAgentAvatar icon.
        val answer = ask("@project main")
        assertTrue(answer.find<JLabel>().single { it.text == "@project" }.icon is RemoteAgentAvatar)
        val agent = RemoteAgentService().getRemoteAgents().single { it.slug == "project" }
        val avatars = AgentAvatarService.getInstance()
        // Two lookups for the same agent must return the same object, which is what one cached
        // avatar per agent means; this is polled because identity holds only once the avatar is
        // cached.
        awaitTrue { avatars.getAvatar(agent) === avatars.getAvatar(agent) }

        // A new @ list holding only this agent, with a no-op callback and a throwaway text area,
        // renders its first cell, and that cell's icon must be the same cached avatar.
        val list = RemoteAgentList(listOf(agent), {}, JTextArea())
        val cell = list.cellRenderer.getListCellRendererComponent(list, list.model.getElementAt(0), 0, false, false) as JLabel
        assertSame(avatars.getAvatar(agent), cell.icon)
    }

    @Test
    fun `deleting the last question takes the follow-ups of its answer with it`() {
        ask("Anything to follow?")
        // Follow-ups appear after the answer, so the test waits for them before deleting.
        window.await { chat.find<FollowUpComponent>().isNotEmpty() }

        // Deletes the last question through its own Delete action; the follow-ups of its answer
        // must then disappear.
        chat.find<UserMessageComponent>().last().click { it is DeleteMessageAction }

        window.await { chat.find<FollowUpComponent>().isEmpty() }
    }
}
