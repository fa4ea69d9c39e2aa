package com.github.cyvotia.chat.message

import com.github.cyvotia.chat.conversation.ConversationService
import com.intellij.openapi.project.Project

/**
 * A question of the user, with a button that deletes it with its answer.
 */
class UserMessageComponent(
    chatMessage: ChatMessage,
    delete: DeleteMessage,
    conversationService: ConversationService,
    project: Project,
) : MessageComponent(chatMessage, conversationService, project) {
    init {
        addAction(DeleteMessageAction(this, delete))
    }
}
