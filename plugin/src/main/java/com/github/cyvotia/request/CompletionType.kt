package com.github.cyvotia.request

enum class CompletionType {
    /** Proposals shown as grey text at the caret. */
    GhostText,

    /** Proposals listed in the completions panel. */
    OpenCopilot,
}
