/*
 * Declares an edit conversation backend bound to a session controller. It offers a suspending
 * reply to a message that reports progress through a handler, cancellation of replies and
 * conversation teardown that returns a result.
 */
package com.github.cyvotia.edit.conversation

import com.github.cyvotia.edit.conversation.agent.DestroyConversationResult
import com.github.cyvotia.edit.conversation.agent.rpc.command.EditConversationDestroyCommand
import com.github.cyvotia.edit.message.EditMessage
import com.github.cyvotia.edit.session.SessionController

interface ConversationService {
    val sessionController: SessionController
    suspend fun onReply(
        message: EditMessage,
        handler: ConversationProgressHandler
    )

    fun cancelReplies()

    fun destroyConversation(destroyConversationCommand: EditConversationDestroyCommand): DestroyConversationResult
}
