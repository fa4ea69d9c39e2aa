package com.github.cyvotia.git

import com.github.cyvotia.CopilotBundle
import com.github.cyvotia.CopilotIcons
import com.github.cyvotia.util.CopilotNotificationUtils
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.service
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.vcs.VcsDataKeys
import com.intellij.openapi.vcs.changes.ChangeListManager
import com.intellij.openapi.vcs.ui.CommitMessage
import com.intellij.vcs.commit.AbstractCommitWorkflowHandler

/**
 * Action for generating commit messages using GitHub Copilot.
 * 
 * <p>This action provides a "Generate Commit Message" button in the IDE's
 * commit interface. When clicked, it asks Copilot to generate a commit message
 * from the current changes and puts it into the commit message field.</p>
 * 
 * <p>The action is always visible and is enabled only when the project has
 * changes or unversioned files.</p>
 */
class GitCommitGenerateAction : AnAction(
    CopilotBundle.get("copilot.git.commit.generate.title"),
    CopilotBundle.get("copilot.git.commit.generate.description"),
    CopilotIcons.COPILOT
), DumbAware {

    override fun actionPerformed(e: AnActionEvent) {
        val project = e.project ?: return
        // The handler and message field come from the commit UI's data context. If either is
        // absent, an error is shown and nothing is generated.
        val handler = e.getData(VcsDataKeys.COMMIT_WORKFLOW_HANDLER) as AbstractCommitWorkflowHandler<*, *>?
        val ui: CommitMessage? = VcsDataKeys.COMMIT_MESSAGE_CONTROL.getData(e.dataContext) as CommitMessage?

        if (handler == null || ui == null) {
            CopilotNotificationUtils.showError(
                project,
                CopilotBundle.get("copilot.git.commit.generate.error.no.commit.message")
            )
            return
        }

        // Generate commit message asynchronously
        ApplicationManager.getApplication().executeOnPooledThread {
            // Generation runs on a pooled thread so the EDT is not blocked. Any exception thrown
            // here becomes one generic error notification.
            try {
                val gitCommitService = project.service<GitCommitService>()
                val result = gitCommitService.generateCommitMessage(handler)

                // Update UI on EDT
                ApplicationManager.getApplication().invokeLater {
                    when (result) {
                        is CommitMessageResult.Success -> {
                            ui.setCommitMessage(result.message)
                            CopilotNotificationUtils.showInfo(
                                project,
                                CopilotBundle.get("copilot.git.commit.generate.success")
                            )
                        }
                        is CommitMessageResult.Error -> {
                            // The error result carries a bundle key rather than display text, so
                            // it is resolved here.
                            val errorMessage = CopilotBundle.get(result.errorMessageKey)
                            CopilotNotificationUtils.showError(project, errorMessage)
                        }
                    }
                }
            } catch (e: Exception) {
                ApplicationManager.getApplication().invokeLater {
                    CopilotNotificationUtils.showError(
                        project,
                        CopilotBundle.get("copilot.git.commit.generate.error")
                    )
                }
            }
        }
    }

    /**
     * update reads the ChangeListManager and sets the presentation on the EDT.
     */
    override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.EDT
    }

    override fun update(e: AnActionEvent) {
        // Always show the button
        e.presentation.isVisible = true

        // Enable/disable based on whether there are changes
        val project = e.project
        if (project == null) {
            e.presentation.isEnabled = false
            return
        }

        // Get the global changes from the change list manager instead of the workflow handler
        val changeListManager = ChangeListManager.getInstance(project)
        // Enablement uses every change in the project plus unversioned files, not the dialog's
        // selection. The action can therefore be enabled with nothing checked, and GitDiffService
        // then falls back to all changes.
        val allChanges = changeListManager.allChanges
        val unversionedFiles = changeListManager.unversionedFilesPaths
        val hasAvailableChanges = allChanges.isNotEmpty() || unversionedFiles.isNotEmpty()

        e.presentation.isEnabled = hasAvailableChanges
    }
}
