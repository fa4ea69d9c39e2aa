// Stand-in for the bundled GitHub plugin's GHAccountsUtil: the signed-in accounts, none here.
package org.jetbrains.plugins.github.authentication

import org.jetbrains.plugins.github.authentication.accounts.GithubAccount

object GHAccountsUtil {
    @JvmStatic
    fun getAccounts(): Set<GithubAccount> = emptySet()
}
