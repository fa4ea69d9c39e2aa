package com.github.cyvotia.status

/** The sign-in state of the user, as the language server reports it. */
enum class CopilotStatus {
    Unknown, Ready, NotSignedIn, TokenInvalid, FailedToGetToken, NotAuthorized
}
