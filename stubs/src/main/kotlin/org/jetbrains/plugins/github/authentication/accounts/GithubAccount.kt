// Stand-in for the bundled GitHub plugin's GithubAccount: an account on a server.
package org.jetbrains.plugins.github.authentication.accounts

import org.jetbrains.plugins.github.api.GithubServerPath

data class GithubAccount(val id: String, val name: String, val server: GithubServerPath)
