/*
 * Holds one edit session's state: id, user, timestamps, name, pending input, input history,
 * working set and messages. Construction seeds a welcome message when addWelcomeMessage is true,
 * and the top-level extension reads history's latest entry.
 */
package com.github.cyvotia.edit.session

import com.github.cyvotia.chat.session.InputHistory
import com.github.cyvotia.chat.user.GitHubUser
import com.github.cyvotia.chat.utils.now
import com.github.cyvotia.edit.message.EditMessage
import com.intellij.openapi.Disposable
import java.util.UUID
import kotlinx.datetime.Instant

/**
 * Data class for an edit session
 */
public data class EditSession(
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
    /**
     * Declared in the body, so it is left out of data-class equals, hashCode and toString; copy()
     * builds a new list through the constructor.
     */
    val messages = mutableListOf<EditMessage>()

    var controller: SessionController? = null

    /**
     * Must come after messages, since properties initialize in declaration order.
     */
    init {
        if (addWelcomeMessage) {
            addWelcomeMessage()
        }
    }

    /**
     * Stays false until a non-blank conversationId is assigned; the default "" counts as blank.
     */
    val isInitialized: Boolean
        get() = conversationId.isNotBlank()

    val isNotInitialized: Boolean
        get() = !isInitialized

    private fun addWelcomeMessage() {
        messages.add(EditMessage.welcomeMessage(user.name))
    }

    override fun dispose() {
    }

    public companion object {
        private fun defaultName() = EditSessionName("New Edit Session", EditSessionNameSource.COPILOT)

        private fun generateId(): String = UUID.randomUUID().toString()
    }
}

/**
 * Takes the first component of what history.lastMessage() returns.
 */
val EditSession.lastMessage: String
    get() = history.lastMessage().first
