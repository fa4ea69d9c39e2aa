/*
 * Checks model lists and per-scope model choices against the paid test server: one test reads the
 * inline scope's list, and the other picks a model in the Edits and inline chat pickers and waits
 * until the chat's store holds it for both scopes.
 */
package com.github.cyvotia.chat.models

import com.github.cyvotia.chat.inline.InlineChatComponent
import com.github.cyvotia.chat.input.ModelPickPanel
import com.github.cyvotia.chat.input.ModelScope
import com.github.cyvotia.chat.session.component.ChatSessionTransitionalComponent
import com.github.cyvotia.chat.window.await
import com.github.cyvotia.chat.window.find
import com.github.cyvotia.chat.window.openChatToolWindow
import com.github.cyvotia.inline.openEditor
import com.github.cyvotia.lang.agent.PaidLanguageServer
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.extension.ExtendWith
import org.junit.jupiter.api.io.TempDir
import java.awt.EventQueue
import java.io.File

@ExtendWith(PaidLanguageServer::class)
class CopilotModelServiceTest {
    private val service = CopilotModelService()

    @TempDir
    lateinit var dir: File

    @Test
    fun `models are offered per scope, as the language server lists them`() {
        // Ids are compared in order, as the server returns them.
        assertEquals(listOf("gpt-4o", "stand-in-preview"), service.getCopilotModelsByScope("inline").map { it.id })
    }

    @Test
    fun `the models picked in Edits and in inline chat are kept in the chat's store, each for its scope`() {
        File(dir, "A.kt").writeText("val a = 1\n")
        val window = openChatToolWindow(dir)
        // Both tabs must exist, chat first, because the Edits picker is taken from the second tab.
        window.await { it.contentManager.contents.size == 2 && it.contentManager.contents[0].component is ChatSessionTransitionalComponent }
        val controller = (window.contentManager.contents[0].component as ChatSessionTransitionalComponent).chatSessionComponent.controller
        val edits = window.contentManager.contents[1].component.find<ModelPickPanel>().single()
        lateinit var inline: ModelPickPanel
        // The inline chat component is built on the EDT for an editor on A.kt.
        EventQueue.invokeAndWait { inline = InlineChatComponent(openEditor(controller.chatSessionManager.project, "A.kt")).find<ModelPickPanel>().single() }
        // Selects the item whose modelName matches, or does nothing if the picker does not list it
        // yet.
        val pick = { panel: ModelPickPanel, name: String -> (0 until panel.itemCount).map(panel::getItemAt).find { it.modelName == name }?.let { panel.selectedItem = it } }

        // Picking again on every poll still selects models that load late, before the stored
        // values are checked.
        window.await {
            pick(edits, "Stand-in Preview")
            pick(inline, "Stand-in Preview")
            listOf(ModelScope.EDIT_PANEL, ModelScope.INLINE).all { controller.persistenceService.getSelectedModel(it) == "Stand-in Preview" }
        }
    }
}
