package com.github.cyvotia.status

import com.github.cyvotia.chat.user.GitHubUser
import com.intellij.openapi.application.ApplicationManager
import java.util.concurrent.atomic.AtomicReference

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
 * subscriber makes the state be asked for. A state is handed over once, though its announcement
 * may still be on its way when the listener subscribes.
 */
fun subscribeToCopilotAuthStatus(listener: (CopilotAuthStatus) -> Unit) {
    val last = AtomicReference<CopilotAuthStatus>()
    val deliver = { status: CopilotAuthStatus -> if (last.getAndSet(status) !== status) listener(status) }
    ApplicationManager.getApplication().messageBus.connect()
        .subscribe(CopilotStatusListener.TOPIC, CopilotStatusListener { _, _ -> deliver(CopilotStatusService.authStatus) })
    deliver(CopilotStatusService.authStatus)
    CopilotStatusService.checkOnce()
}

/** Runs the block each time the user turns out signed in and authorized, and now if so. */
fun onCopilotReady(block: () -> Unit) = subscribeToCopilotAuthStatus { if (it.isReady) block() }
