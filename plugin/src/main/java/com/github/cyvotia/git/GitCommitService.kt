package com.github.cyvotia.git

import com.github.cyvotia.lang.agent.CopilotAgentProcessService
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.vcs.commit.AbstractCommitWorkflowHandler
import java.util.concurrent.TimeUnit

/**
 * Makes a commit message for the changes of a commit: the language server writes it from their diff.
 */
@Service(Service.Level.PROJECT)
class GitCommitService(private val project: Project) {
    /** Blocks until the server answers, so it runs off the EDT. */
    fun generateCommitMessage(handler: AbstractCommitWorkflowHandler<*, *>): CommitMessageResult =
        when (val diff = GitDiffService.getInstance(project).getChanges(handler)) {
            DiffResult.NoChanges -> CommitMessageResult.Error("copilot.git.commit.generate.error.no.changes")
            DiffResult.AllChangesOmitted -> CommitMessageResult.Error("copilot.git.commit.generate.error.too.large")
            is DiffResult.Success -> {
                val message = CopilotAgentProcessService.getInstance()
                    .executeCommand(GenerateCommitMessageCommand(diff.diffs))
                    .get(TIMEOUT_SECONDS, TimeUnit.SECONDS).message
                if (message.isNullOrBlank()) CommitMessageResult.Error("copilot.git.commit.generate.error")
                else CommitMessageResult.Success(message.trim())
            }
        }

    companion object {
        private const val TIMEOUT_SECONDS = 60L
    }
}
