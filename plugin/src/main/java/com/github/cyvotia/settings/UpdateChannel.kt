package com.github.cyvotia.settings

/**
 * Where plugin updates come from: the default plugin repository, or the [repository] of a channel.
 */
enum class UpdateChannel(val repository: String?) {
    Stable(null),
    Nightly("https://plugins.jetbrains.com/plugins/nightly/com.github.cyvotia"),
}
