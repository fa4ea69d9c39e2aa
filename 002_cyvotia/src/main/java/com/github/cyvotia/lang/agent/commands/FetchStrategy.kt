package com.github.cyvotia.lang.agent.commands

/**
 * How completions are fetched, as chosen in the settings.
 */
enum class FetchStrategy {
    Auto,
}
