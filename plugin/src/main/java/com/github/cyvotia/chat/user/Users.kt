package com.github.cyvotia.chat.user

import com.github.cyvotia.CopilotIcons

object Users {
    private val copilotUser = GitHubUser("Copilot", CopilotIcons.COPILOT)

    /**
     * The user that writes the assistant's answers.
     */
    fun getCopilotUser(): GitHubUser = copilotUser
}
