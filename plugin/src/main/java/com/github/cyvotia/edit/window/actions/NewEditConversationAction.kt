/*
 * Starts a new edit conversation from an action, first deciding what happens to pending edits.
 * actionPerformed checks the controller's working set for files that the document service reports
 * as changed. With no changes it recreates the session directly. Otherwise a yes/no/cancel dialog
 * chooses between accepting every change first, continuing without accepting them, or stopping.
 * Creating a session deletes the controller's current session and then publishes a create request
 * on the application message bus.
 */
package com.github.cyvotia.edit.window.actions

import com.github.cyvotia.CopilotBundle
import com.github.cyvotia.CopilotIcons
import com.github.cyvotia.edit.input.CopilotEditDocumentService
import com.github.cyvotia.edit.session.EditSessionController
import com.github.cyvotia.edit.session.listener.EditSessionCreateRequestListener
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.vfs.VirtualFile

import javax.swing.JLabel

class NewEditConversationAction(
    private val editSessionController: EditSessionController?,
    private val alwaysEnable: Boolean = false
) : AnAction(
    CopilotBundle.get("copilot.edit.session.action.new.conversation"),
    CopilotBundle.get("copilot.edit.session.action.new.conversation.description"),
    CopilotIcons.NewThread
),
    DumbAware {
    /**
     * This value comes from a chain of nullable links, so a missing panel or view model gives
     * null. hasPendingChanges then returns false and acceptAllChanges does nothing.
     */
    private val documentService: CopilotEditDocumentService?
        get() = editSessionController?.component?.editSessionComponent?.inputPanel?.workingSetPanel?.vm?.documentService

    private val currentWorkingSet: Set<VirtualFile>
        get() = editSessionController?.currentWorkingSet ?: emptySet()
    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.EDT

    override fun actionPerformed(e: AnActionEvent) {
        if (!hasPendingChanges()) {
            // No changes to save, proceed with new conversation
            createNewSession(e)
            return
        }

        // The count feeds only the dialog text. For example, three changed files in a working set
        // of five pass 3 to the message.
        val pendingFilesCount = currentWorkingSet.count { documentService?.hasChanges(it) == true }

        // Any other result, such as cancel, leaves the current session and its changes untouched.
        when (showConfirmationDialog(e.project, pendingFilesCount)) {
            Messages.YES -> {
                acceptAllChanges()
                createNewSession(e)
            }
            Messages.NO -> createNewSession(e)
            // Messages.CANCEL → do nothing
        }
    }

    override fun update(e: AnActionEvent) {
        // The action is shown when forced, when there is no controller, when the message panel
        // holds more than one component, or when the toolbar's left label does not already read
        // the new-conversation title.
        e.presentation.isEnabledAndVisible = alwaysEnable || editSessionController == null || editSessionController.component.editSessionComponent.messagePanel.componentCount > 1 ||
                (editSessionController.component.editSessionComponent.toolBarComponent?.leftComponent as? JLabel)?.text != CopilotBundle.get("copilot.edit.session.action.new.conversation")

        super.update(e)
    }

    private fun showConfirmationDialog(project: Project?, pendingFilesCount: Int): Int = Messages.showYesNoCancelDialog(
        project,
        CopilotBundle.get("copilot.edit.session.action.new.conversation.confirmation.message", pendingFilesCount),
        CopilotBundle.get("copilot.edit.session.action.new.conversation"),
        CopilotBundle.get("copilot.edit.session.action.new.conversation.confirmation.accept"),
        CopilotBundle.get("copilot.edit.session.action.new.conversation.confirmation.discard"),
        CopilotBundle.get("copilot.edit.session.action.new.conversation.confirmation.cancel"),
        Messages.getQuestionIcon()
    )

    private fun acceptAllChanges() {
        val service = documentService ?: return
        currentWorkingSet.forEach { file ->
            if (service.hasChanges(file)) {
                service.acceptChanges(file)
            }
        }
    }

    private fun createNewSession(e: AnActionEvent) {
        // A null controller skips the deletion, and only the create request is published.
        editSessionController?.deleteSession()
        ApplicationManager.getApplication().messageBus.syncPublisher(EditSessionCreateRequestListener.topic).onEditSessionCreateRequest(e.project)
    }

    private fun hasPendingChanges(): Boolean {
        val documentService = documentService ?: return false
        return currentWorkingSet.any { documentService.hasChanges(it) }
    }
}
