package com.github.cyvotia.lang.agent.commands

/**
 * How the language server makes its network requests: its own choice, its HTTP client, or the
 * system's.
 */
enum class FetchStrategy {
    Auto,
    Client,
    Native,
}
