package com.github.cyvotia.chat.user

import com.github.cyvotia.CopilotIcons
import javax.swing.Icon
import javax.swing.JLabel

/**
 * A participant of a conversation: the signed-in user or the assistant.
 */
data class GitHubUser(val name: String = "", private val avatar: Icon = CopilotIcons.CopilotUserBadge) {
    /**
     * A new label showing the avatar.
     */
    val icon: JLabel
        get() = JLabel(avatar)
}
