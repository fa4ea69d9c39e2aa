/*
 * Implements SessionController with a session that starts with no messages and an in-memory
 * SessionManager. That manager's only state is one locked flag and the lock and unlock listener
 * lists. Deleting one or all sessions just destroys the conversation on the language server, and
 * the manager lists only this session. Locking and unlocking switch the panel's button between
 * stop and send.
 */
package com.github.cyvotia.chat.session

import com.github.cyvotia.chat.conversation.agent.CopilotAgentConversationService
import com.github.cyvotia.chat.inline.InlineChatInputPanel
import com.github.cyvotia.chat.user.GitHubUser
import com.intellij.openapi.project.Project

/**
 * The session of an inline chat: kept only while its editor shows it, never stored.
 */
class EphemeralChatSessionController(private val panel: InlineChatInputPanel) : SessionController() {
    override val session = ChatSession(GitHubUser(), messages = mutableListOf(), source = ChatSessionSource.INLINE)
    override val conversationService = CopilotAgentConversationService(this)

    override val chatSessionManager = object : SessionManager {
        private var locked = false
        private val lockListeners = mutableListOf<ChatLockListener>()
        private val unlockListeners = mutableListOf<ChatUnlockListener>()

        override val project: Project
            get() = panel.editor.project!!

        override fun deleteChatSession(chatSession: ChatSession) = destroyChatSession()

        override fun deleteAllChatSessions() = destroyChatSession()

        override fun getChatSessions(limit: Int?) = listOf(session)

        override fun lockSession(chatSession: ChatSession) {
            locked = true
            lockListeners.forEach { it.onLock(chatSession) }
        }

        override fun unlockSession(chatSession: ChatSession) {
            locked = false
            unlockListeners.forEach { it.onUnlock(chatSession) }
        }

        // The argument is ignored; one flag covers the only session.
        override fun isUnlocked(chatSession: ChatSession) = !locked

        override fun addUnlockListener(chatUnlockListener: ChatUnlockListener) {
            unlockListeners += chatUnlockListener
        }

        override fun addLockListener(chatLockListener: ChatLockListener) {
            lockListeners += chatLockListener
        }
    }

    init {
        session.controller = this
        chatSessionManager.addLockListener { panel.buttonPanel.showStopButton() }
        // The send button gets the non-empty input text as its condition.
        chatSessionManager.addUnlockListener { panel.buttonPanel.showSendButton { panel.inputComponent.text.isNotEmpty() } }
    }
}
