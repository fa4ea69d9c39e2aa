package com.github.cyvotia.github

import com.github.cyvotia.AuthHelper
import com.github.cyvotia.GitHubAccountCredentials
import kotlinx.coroutines.runBlocking

/**
 * The IDE's accounts that can sign in, for the user to pick one.
 */
class IdeaGitHubAccounts {
    fun getPossibleAccounts(): List<GitHubAccountCredentials> = runBlocking { AuthHelper.getAccounts() }.sortedBy { it.name }
}
