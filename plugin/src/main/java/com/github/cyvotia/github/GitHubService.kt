package com.github.cyvotia.github

import com.github.cyvotia.status.CopilotStatusService
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project

/**
 * Sign-in: the language server signs the user in, so this asks it for the sign-in state again,
 * which reaches the status subscribers.
 */
class GitHubService {
    @Suppress("UNUSED_PARAMETER")
    fun loginInteractive(project: Project) {
        CopilotStatusService.refresh()
    }

    companion object {
        @JvmStatic
        fun getInstance(): GitHubService = ApplicationManager.getApplication().getService(GitHubService::class.java)
    }
}
