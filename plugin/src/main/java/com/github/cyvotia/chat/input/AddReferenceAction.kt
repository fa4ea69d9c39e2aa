/*
 * Toolbar action that opens a references popup anchored to the given input component, so the user
 * can attach a file reference to the chat session held by the given controller.
 */
package com.github.cyvotia.chat.input

import com.github.cyvotia.CopilotIcons
import com.github.cyvotia.chat.references.ReferencesPopupController
import com.github.cyvotia.chat.session.ChatSessionController
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import javax.swing.JComponent

class AddReferenceAction (private val above: JComponent, private val chatSessionController: ChatSessionController):
    AnAction("Add Reference", "Add explicit file reference to chat input", CopilotIcons.AddReference) {

    override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.EDT
    }

    override fun actionPerformed(e: AnActionEvent) {
        // The popup is built from a project, so an event without one is ignored.
        val project = e.project ?: return

        ReferencesPopupController(project, chatSessionController).show(above)
    }

}
