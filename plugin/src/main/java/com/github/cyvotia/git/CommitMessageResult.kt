package com.github.cyvotia.git

/**
 * A generated commit message, or the CopilotBundle key of the reason there is none.
 */
sealed class CommitMessageResult {
    data class Success(val message: String) : CommitMessageResult()

    data class Error(val errorMessageKey: String) : CommitMessageResult()
}
