package com.github.cyvotia.edit.session

import com.github.cyvotia.chat.session.InputHistory
import com.github.cyvotia.chat.user.GitHubUser
import com.github.cyvotia.chat.utils.now
import com.github.cyvotia.edit.message.EditMessage
import com.intellij.openapi.Disposable

import java.util.UUID

import kotlinx.datetime.Instant

/**
 * activeAt and modifiedAt start equal to createdAt, and each instance gets a random UUID id.
 */
data class EditSession(
    val id: String = generateId(),
    var conversationId: String = "",
    val user: GitHubUser = GitHubUser(),
    val createdAt: Instant = Instant.now,
    var activeAt: Instant = createdAt,
    var modifiedAt: Instant = createdAt,
    val name: EditSessionName = defaultName(),
    var input: String? = null,
    val history: InputHistory = InputHistory(),
    val addWelcomeMessage: Boolean = true,
    val workingSet: MutableSet<WorkingSetItem> = mutableSetOf(),
) : Disposable {
    companion object {
        private fun defaultName(): EditSessionName = EditSessionName("New Edit Session", EditSessionNameSource.COPILOT)
        private fun generateId(): String = UUID.randomUUID().toString()
    }

    /**
     * Declared before the init block so it exists when the welcome message is added.
     */
    val messages: MutableList<EditMessage> = mutableListOf()
    var controller: SessionController? = null

    init {
        if (addWelcomeMessage) addWelcomeMessage()
    }

    /**
     * conversationId stays blank until one is assigned, so blank means not yet started.
     */
    fun isInitialized(): Boolean = conversationId.isNotBlank()
    fun isNotInitialized(): Boolean = !isInitialized()

    private fun addWelcomeMessage() {
        messages.add(EditMessage.welcomeMessage(user.name))
    }

    override fun dispose() {}
}
