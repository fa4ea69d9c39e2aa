package com.github.cyvotia.chat.conversation.agent

import com.github.cyvotia.chat.conversation.agent.rpc.command.CopilotPersistencePathCommand
import com.github.cyvotia.chat.conversation.agent.rpc.command.CopilotSetModelPolicyCommand
import com.github.cyvotia.lang.agent.CopilotAgentProcessService

/**
 * The conversation requests to the language server.
 */
class CopilotAgentConversationClient(
    private val agent: CopilotAgentProcessService = CopilotAgentProcessService.getInstance(),
) {
    fun persistencePath() = agent.executeCommand(CopilotPersistencePathCommand())

    fun setModelPolicy(command: CopilotSetModelPolicyCommand) = agent.executeCommand(command)
}
