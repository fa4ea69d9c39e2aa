package com.github.cyvotia

import org.jetbrains.plugins.github.api.GithubServerPath

/**
 * An IDE account and its stored credentials; shown by its name and server, never its credentials.
 */
data class GitHubAccountCredentials(val id: String, val name: String, val credentials: String, val server: GithubServerPath) {
    override fun toString(): String = "$name ($server)"
}
