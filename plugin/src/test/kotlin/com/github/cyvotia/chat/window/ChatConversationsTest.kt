/*
 * Opens a chat window on a temporary project for each test and checks window-wide behavior:
 * editor-template entries in the IDE's right-click menus, how the tabs are built and focused at
 * start-up, the More Options menu, the draft and Up history after the project is closed and
 * reopened, and the content-exclusion notice. openChat returns the Chat tab's controller once that
 * tab shows, and ask sends a question and blocks until the session unlocks with two new messages.
 */
package com.github.cyvotia.chat.window

import com.github.cyvotia.actions.PopupActionGroup
import com.github.cyvotia.chat.contentExclusion.ContentExclusionInfoPanel
import com.github.cyvotia.chat.input.UserMessageListener
import com.github.cyvotia.chat.input.prompt.templates.PromptTemplateService
import com.github.cyvotia.chat.session.ChatSessionController
import com.github.cyvotia.chat.session.component.ChatSessionTransitionalComponent
import com.github.cyvotia.edit.awaitTrue
import com.github.cyvotia.edit.session.component.EditSessionTransitionalComponent
import com.github.cyvotia.lang.agent.CopilotAgentProcessService
import com.github.cyvotia.lang.agent.PaidLanguageServer
import com.github.cyvotia.lang.agent.rpc.JsonRpcNotificationListener
import com.github.cyvotia.status.CopilotStatusService
import com.google.gson.JsonParser
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.impl.ActionButton
import com.intellij.openapi.actionSystem.impl.SimpleDataContext
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.wm.ToolWindow
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.extension.ExtendWith
import org.junit.jupiter.api.io.TempDir
import java.awt.event.ActionEvent
import java.io.File
import javax.swing.SwingUtilities

/** The chat window's menus, tabs and conversations, against the test-only server that answers as paid. */
@ExtendWith(PaidLanguageServer::class)
class ChatConversationsTest {
    @TempDir
    lateinit var dir: File

    private fun openChat(): ChatSessionController = openChatToolWindow(dir).chatTab().chatSessionComponent.controller

    private fun ask(controller: ChatSessionController, question: String) {
        // Counting messages first makes the wait require both the question and its answer, because
        // after an earlier question has ended the session is already unlocked before this one is
        // sent.
        val size = controller.session.messages.size
        UserMessageListener.onUserMessage(question, controller.session, null, null, null, null)
        awaitTrue { controller.isUnlocked(controller.session) && controller.session.messages.size == size + 2 }
    }

    @Test
    fun `each menu's right-click group lists each editor template once`() {
        openChatToolWindow(dir)
        // The template list is filled after the window opens, so the test waits until it is
        // non-empty before reading it.
        awaitTrue { PromptTemplateService().getPromptTemplates().isNotEmpty() }
        // Only templates whose scopes include editor are expected, named by short description in
        // service order.
        val templates = PromptTemplateService().getPromptTemplates().filter { "editor" in it.scopes }.map { it.shortDescription }
        for (menu in listOf("ProjectViewPopupMenu", "EditorPopupMenu", "EditorTabPopupMenu")) {
            // single fails unless the menu holds exactly one nested action group.
            val group = (ActionManager.getInstance().getAction(menu) as DefaultActionGroup).childActionsOrStubs.filterIsInstance<DefaultActionGroup>().single()
            // The group is filled later, so the test waits for the first template to appear.
            awaitTrue { group.childActionsOrStubs.any { it.templatePresentation.text == templates.first() } }
            // Keeping only the template names from the group and comparing them with the list
            // checks that each appears once and in the same order; other entries are ignored.
            assertEquals(templates, group.childActionsOrStubs.map { it.templatePresentation.text }.filter { it in templates })
        }
    }

    @Test
    fun `start-up builds chat and edits once with the Chat tab selected, and each tab focuses its own input`() {
        lateinit var window: ToolWindow
        // Refresh, wait and opening the window all run in one EDT task, so the window is built
        // after the new status is known but before its announcement is handled.
        SwingUtilities.invokeAndWait {
            // A new sign-in state is known while its announcement still waits behind this task.
            val old = CopilotStatusService.authStatus
            CopilotStatusService.refresh()
            awaitTrue { CopilotStatusService.authStatus !== old }
            window = openChatToolWindow(dir)
        }
        // Waits until the second tab holds the Edits component.
        window.await { it.contentManager.contents.getOrNull(1)?.component is EditSessionTransitionalComponent }
        val (chat, edits) = window.contentManager.contents
        // Leaves a second for any later rebuild or tab switch to happen, so the identity check
        // below catches a tab built twice or a selection that moved away.
        Thread.sleep(1000)
        // The first tab must still hold the component captured above, and it must be the selected
        // one.
        window.await { it.contentManager.contents[0].component === chat.component && it.contentManager.selectedContent?.component === chat.component }
        // Each tab's preferred focus must be its own input area, so selecting a tab focuses its
        // input.
        assertSame((chat.component as ChatSessionTransitionalComponent).chatSessionComponent.chatInputPanel.getTextInputArea(), window.contentManager.contents[0].preferredFocusableComponent)
        assertSame((edits.component as EditSessionTransitionalComponent).editSessionComponent.inputPanel.textInputArea, window.contentManager.contents[1].preferredFocusableComponent)
    }

    @Test
    fun `More Options offers rename, delete and delete all, and delete all leaves one new conversation`() {
        val first = openChat()
        ask(first, "What does Main do?")
        lateinit var options: PopupActionGroup // the toolbar is made again on the EDT when the answer names the conversation
        SwingUtilities.invokeAndWait { options = first.component.find<ActionButton>().single { it.action is PopupActionGroup }.action as PopupActionGroup }
        // Called with a null event; the three options are compared by their template text, in
        // order.
        val children = options.getChildren(null)
        assertEquals(listOf("Rename Conversation", "Delete Conversation", "Delete All Conversations"), children.map { it.templatePresentation.text })

        val project = first.chatSessionManager.project
        // Calls Delete All directly, with an event whose data context carries only the project.
        children[2].actionPerformed(AnActionEvent.createFromDataContext("test", null, SimpleDataContext.getProjectContext(project)))
        val left = first.chatSessionManager.getChatSessions().single()
        // Exactly one session must remain, holding one message, and it must be the current
        // session.
        assertEquals(1, left.messages.size)
        assertEquals(left.id, first.chatSessionManager.currentChatSessionController.session.id)
    }

    @Test
    fun `a draft and the Up history of a conversation come back after a restart`() {
        val before = openChat()
        ask(before, "first question")
        ask(before, "second question")
        // Leaves unsent text in the input, then closes and disposes the project, so the draft and
        // history can come back only from storage.
        SwingUtilities.invokeAndWait { before.component.chatSessionComponent.chatInputPanel.getTextInputArea().text = "unsent draft" }
        ProjectManager.getInstance().closeAndDispose(before.chatSessionManager.project)

        // openChat opens the same directory again and so gets the stored conversation of that
        // project.
        val input = openChat().component.chatSessionComponent.chatInputPanel.getTextInputArea()
        SwingUtilities.invokeAndWait {
            assertEquals("unsent draft", input.text)
            // Up from an empty input brings back the newest question, not the first.
            input.text = ""
            input.actionMap["upAction"].actionPerformed(ActionEvent(input, 0, "upAction"))
            assertEquals("second question", input.text)
        }
    }

    @Test
    fun `the exclusion notice follows the selected file both ways`() {
        // Both files are written under dir and resolved through the local file system; only
        // secret.properties is marked excluded below.
        val (excluded, allowed) = listOf("secret.properties", "Main.kt").map { name ->
            LocalFileSystem.getInstance().findFileByIoFile(File(dir, name).apply { writeText("x\n") })!!
        }
        val chat = openChat()
        @Suppress("UNCHECKED_CAST") // the language server's notification, handed to the plugin's listeners as the channel does
        val listeners = CopilotAgentProcessService::class.java.getDeclaredField("notificationListeners").apply { isAccessible = true }
            .get(CopilotAgentProcessService.getInstance()) as List<JsonRpcNotificationListener>
        // Hands every listener, read by reflection from the service's private field, a status that
        // marks only the first file as excluded.
        listeners.forEach { it.handleMessage("copilot/contentExclusionStatus", JsonParser.parseString("""{"uri":"${excluded.url}","excluded":true}""")) }
        // The notice is the first child of the single exclusion panel.
        val notice = chat.component.find<ContentExclusionInfoPanel>().single().getComponent(0)
        val editors = FileEditorManager.getInstance(chat.chatSessionManager.project)
        // Opening the excluded file, then the allowed one, then the excluded one again checks that
        // the notice shows, hides and shows again; the file name is the failure message.
        for ((file, shown) in listOf(excluded to true, allowed to false, excluded to true)) {
            // Each file is opened on the EDT without taking focus, which changes the selected file
            // the notice follows.
            SwingUtilities.invokeAndWait { editors.openFile(file, false) }
            assertEquals(shown, notice.isVisible, file.name)
        }
    }
}
