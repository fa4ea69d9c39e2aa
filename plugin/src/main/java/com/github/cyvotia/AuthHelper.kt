/*
 * Builds the set of GitHub accounts known to the IDE that have stored credentials. Each account's
 * id, name and server are paired with those credentials in a GitHubAccountCredentials record.
 */
package com.github.cyvotia

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.application.ApplicationManager
import org.jetbrains.plugins.github.authentication.GHAccountsUtil
import org.jetbrains.plugins.github.authentication.accounts.GHAccountManager

internal object AuthHelper {
    suspend fun getAccounts(): Set<GitHubAccountCredentials> {
        // The account manager service is required. If the application does not provide it, the
        // call throws, and the message names the class loader and the current client id to help
        // trace why the lookup failed.
        val ghAccountManager = ApplicationManager.getApplication().getService(GHAccountManager::class.java)
            ?: throw RuntimeException("Cannot find service ${GHAccountManager::class.java.name} (classloader=${GHAccountManager::class.java.classLoader}, client=${ClientId.currentOrNull})")
        // accounts without stored credentials are skipped
        return GHAccountsUtil.getAccounts().mapNotNull { account ->
            val credentials = ghAccountManager.findCredentials(account)
            // Only accounts for which findCredentials returns a value produce a record, so an IDE
            // with no signed-in accounts yields an empty set.
            return@mapNotNull if (credentials != null) {
                GitHubAccountCredentials(
                    account.id,
                    account.name,
                    credentials,
                    account.server,
                )
            } else {
                null
            }
        }.toSet()
    }
}
