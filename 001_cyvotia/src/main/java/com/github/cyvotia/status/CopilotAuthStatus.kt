package com.github.cyvotia.status

import com.github.cyvotia.chat.user.GitHubUser
import com.intellij.openapi.application.ApplicationManager

/** The sign-in state with the signed-in user when there is one. */
sealed class CopilotAuthStatus(val status: CopilotStatus) {
    data object Unknown : CopilotAuthStatus(CopilotStatus.Unknown)
    data object NotSignedIn : CopilotAuthStatus(CopilotStatus.NotSignedIn)
    data object TokenInvalid : CopilotAuthStatus(CopilotStatus.TokenInvalid)
    data object FailedToGetToken : CopilotAuthStatus(CopilotStatus.FailedToGetToken)
    data object NotAuthorized : CopilotAuthStatus(CopilotStatus.NotAuthorized)
    data class Ready(val user: GitHubUser) : CopilotAuthStatus(CopilotStatus.Ready)
}

val CopilotAuthStatus.isReady: Boolean get() = status == CopilotStatus.Ready
val CopilotAuthStatus.isNotSignedIn: Boolean get() = status == CopilotStatus.NotSignedIn
val CopilotAuthStatus.isTokenInvalid: Boolean get() = status == CopilotStatus.TokenInvalid
val CopilotAuthStatus.isFailedToGetToken: Boolean get() = status == CopilotStatus.FailedToGetToken
val CopilotAuthStatus.isNotAuthorized: Boolean get() = status == CopilotStatus.NotAuthorized
val CopilotAuthStatus.isUnknown: Boolean get() = status == CopilotStatus.Unknown

/**
 * Calls the listener with the current state now and, on the EDT, with each later one; the first
 * subscriber makes the state be asked for.
 */
fun subscribeToCopilotAuthStatus(listener: (CopilotAuthStatus) -> Unit) {
    ApplicationManager.getApplication().messageBus.connect()
        .subscribe(CopilotStatusListener.TOPIC, CopilotStatusListener { _, _ -> listener(CopilotStatusService.authStatus) })
    listener(CopilotStatusService.authStatus)
    CopilotStatusService.checkOnce()
}

/** Runs the block each time the user turns out signed in and authorized, and now if so. */
fun onCopilotReady(block: () -> Unit) = subscribeToCopilotAuthStatus { if (it.isReady) block() }
