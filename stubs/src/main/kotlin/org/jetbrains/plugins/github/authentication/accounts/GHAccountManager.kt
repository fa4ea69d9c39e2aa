// Stand-in for the bundled GitHub plugin's account manager. No sign-in service is rebuilt here, so it keeps no
// accounts and has no credentials.
package org.jetbrains.plugins.github.authentication.accounts

class GHAccountManager {
    suspend fun findCredentials(account: GithubAccount): String? = null
}
