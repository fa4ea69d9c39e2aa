/*
 * Declares one chat session's conversation operations. onReply sends a message and passes that
 * reply's events to a ConversationProgressHandler, and cancelReplies stops the replies still
 * running. Each of the other methods sends one request about a message, code block, turn or the
 * whole conversation and reports the outcome as a result value.
 */
package com.github.cyvotia.chat.conversation

import com.github.cyvotia.chat.conversation.agent.CopyCodeBlockResult
import com.github.cyvotia.chat.conversation.agent.DeleteTurnResult
import com.github.cyvotia.chat.conversation.agent.DestroyConversationResult
import com.github.cyvotia.chat.conversation.agent.InsertCodeBlockResult
import com.github.cyvotia.chat.conversation.agent.RateConversationMessageResult
import com.github.cyvotia.chat.conversation.agent.rpc.command.ConversationDestroyCommand
import com.github.cyvotia.chat.conversation.agent.rpc.command.CopyCodeBlockCommand
import com.github.cyvotia.chat.conversation.agent.rpc.command.DeleteTurnCommand
import com.github.cyvotia.chat.conversation.agent.rpc.command.InsertCodeBlockCommand
import com.github.cyvotia.chat.message.ChatMessage
import com.github.cyvotia.chat.session.SessionController

/**
 * The conversation of one chat session with the assistant.
 */
interface ConversationService {
    val sessionController: SessionController

    /**
     * The reply's progress, end and errors reach the handler, not the caller; in the agent-backed
     * service, a failed send also ends there as an error.
     */
    suspend fun onReply(message: ChatMessage, handler: ConversationProgressHandler)

    /**
     * In the agent-backed service, each handler still running gets a cancellation error, and the
     * pending requests are cancelled.
     */
    fun cancelReplies()

    fun rateChatMessage(chatMessage: ChatMessage): RateConversationMessageResult

    fun copyCodeBlock(copyCodeBlockCommand: CopyCodeBlockCommand): CopyCodeBlockResult

    fun insertCodeBlock(insertCodeBlockCommand: InsertCodeBlockCommand): InsertCodeBlockResult

    fun deleteTurn(deleteTurnCommand: DeleteTurnCommand): DeleteTurnResult

    /**
     * In the agent-backed service, this also disposes the retry handler, so no retry follows.
     */
    fun destroyConversation(destroyConversationCommand: ConversationDestroyCommand): DestroyConversationResult
}
