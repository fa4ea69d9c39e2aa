package com.github.cyvotia.chat.session

import com.intellij.openapi.project.Project

/**
 * The chat sessions of a project, and which of them wait for an answer.
 */
interface SessionManager {
    val project: Project

    fun deleteChatSession(chatSession: ChatSession)

    fun deleteAllChatSessions()

    fun getChatSessions(limit: Int? = null): List<ChatSession>

    fun lockSession(chatSession: ChatSession)

    fun unlockSession(chatSession: ChatSession)

    fun isUnlocked(chatSession: ChatSession): Boolean

    fun addUnlockListener(chatUnlockListener: ChatUnlockListener)

    fun addLockListener(chatLockListener: ChatLockListener)
}
