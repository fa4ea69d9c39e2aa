/*
 * Sends each conversation command to the language server through
 * CopilotAgentProcessService.executeCommand and returns the pending result unchanged. Error
 * handling and reading the response are left to callers. Progress listening is handed to the edit
 * package's client of the same name, built around the same agent service, so both share one way of
 * receiving progress.
 */
package com.github.cyvotia.chat.conversation.agent

import com.github.cyvotia.chat.conversation.agent.rpc.command.ConversationCreateCommand
import com.github.cyvotia.chat.conversation.agent.rpc.command.ConversationDestroyCommand
import com.github.cyvotia.chat.conversation.agent.rpc.command.ConversationRatingCommand
import com.github.cyvotia.chat.conversation.agent.rpc.command.ConversationTurnCommand
import com.github.cyvotia.chat.conversation.agent.rpc.command.CopilotPersistencePathCommand
import com.github.cyvotia.chat.conversation.agent.rpc.command.CopilotSetModelPolicyCommand
import com.github.cyvotia.chat.conversation.agent.rpc.command.CopyCodeBlockCommand
import com.github.cyvotia.chat.conversation.agent.rpc.command.DeleteTurnCommand
import com.github.cyvotia.chat.conversation.agent.rpc.command.InsertCodeBlockCommand
import com.github.cyvotia.lang.agent.CopilotAgentProcessService
import com.intellij.openapi.Disposable

/**
 * The conversation requests to the language server.
 */
class CopilotAgentConversationClient(
    private val agent: CopilotAgentProcessService = CopilotAgentProcessService.getInstance(),
) {
    /**
     * The listener gets each progress notification read as [type], with a disposable that removes
     * it; it returns false for progress that is not its own.
     */
    fun <T> registerProgressListener(listener: (T, Disposable) -> Boolean, type: Class<T>) =
        com.github.cyvotia.edit.conversation.agent.CopilotAgentConversationClient(agent).registerProgressListener(listener, type)

    /**
     * Nothing here catches, so an exception thrown by executeCommand reaches the caller; the
     * answer carries the conversation id that the conversation service stores on the session.
     */
    fun createConversation(command: ConversationCreateCommand) = agent.executeCommand(command)

    /**
     * The command carries the conversation id stored from an earlier create or turn answer.
     */
    fun continueConversation(command: ConversationTurnCommand) = agent.executeCommand(command)

    fun rateConversationMessage(command: ConversationRatingCommand) = agent.executeCommand(command)

    fun copyCodeBlock(command: CopyCodeBlockCommand) = agent.executeCommand(command)

    fun insertCodeBlock(command: InsertCodeBlockCommand) = agent.executeCommand(command)

    fun deleteTurn(command: DeleteTurnCommand) = agent.executeCommand(command)

    fun destroyConversation(command: ConversationDestroyCommand) = agent.executeCommand(command)

    /**
     * Builds a new command on each call, since it takes no arguments.
     */
    fun persistencePath() = agent.executeCommand(CopilotPersistencePathCommand())

    fun setModelPolicy(command: CopilotSetModelPolicyCommand) = agent.executeCommand(command)
}
