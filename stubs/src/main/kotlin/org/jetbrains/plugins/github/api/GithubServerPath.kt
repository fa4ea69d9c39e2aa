// Stand-in for the bundled GitHub plugin's GithubServerPath: the server an account belongs to.
package org.jetbrains.plugins.github.api

data class GithubServerPath(val host: String) {
    override fun toString() = host
}
