/*
 * Keeps one process-wide sign-in state. checkOnce starts the first refresh. refresh sends
 * CheckStatusCommand to the agent process. update stores the mapped answer and then publishes it
 * later on the EDT, so code reading authStatus can see a new state before listeners hear of it.
 */
package com.github.cyvotia.status

import com.github.cyvotia.chat.user.GitHubUser
import com.github.cyvotia.lang.agent.CopilotAgentProcessService
import com.intellij.openapi.application.ApplicationManager
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Holds the sign-in state; it asks the language server on first use and on refresh, and
 * publishes each answer on CopilotStatusListener.TOPIC.
 */
object CopilotStatusService {
    /**
     * Volatile so a value written in a command callback is seen by readers on other threads.
     */
    @Volatile
    var authStatus: CopilotAuthStatus = CopilotAuthStatus.Unknown
        private set
    @Volatile
    private var customMessage: String? = null
    /**
     * Only the first checkOnce wins compareAndSet and starts a refresh, even when callers race;
     * the flag is never reset.
     */
    private val checked = AtomicBoolean()

    /**
     * The first call returns Unknown with no message, since the answer it asks for has not yet
     * arrived.
     */
    fun getCurrentStatus(): Pair<CopilotStatus, String?> {
        checkOnce()
        return authStatus.status to customMessage
    }

    fun checkOnce() {
        if (checked.compareAndSet(false, true)) refresh()
    }

    fun refresh() {
        // A failure records FailedToGetToken with the error's message; a success clears the
        // message.
        CopilotAgentProcessService.getInstance().executeCommand(CheckStatusCommand())
            .onSuccess { update(toAuthStatus(it), null) }
            .onError { update(CopilotAuthStatus.FailedToGetToken, it.message) }
    }

    /**
     * An OK without a user gives Unknown, because Ready needs a GitHubUser; an unrecognised status
     * also gives Unknown.
     */
    private fun toAuthStatus(response: CheckStatusResponse): CopilotAuthStatus = when (response.status) {
        "OK" -> response.user?.let { CopilotAuthStatus.Ready(GitHubUser(it)) } ?: CopilotAuthStatus.Unknown
        "NotSignedIn" -> CopilotAuthStatus.NotSignedIn
        "NotAuthorized" -> CopilotAuthStatus.NotAuthorized
        "TokenInvalid" -> CopilotAuthStatus.TokenInvalid
        "FailedToGetToken" -> CopilotAuthStatus.FailedToGetToken
        else -> CopilotAuthStatus.Unknown
    }

    private fun update(status: CopilotAuthStatus, message: String?) {
        authStatus = status
        customMessage = message
        val application = ApplicationManager.getApplication()
        // Listeners run on the EDT, after authStatus is already set.
        application.invokeLater { application.messageBus.syncPublisher(CopilotStatusListener.TOPIC).onCopilotStatus(status.status, message) }
    }
}
