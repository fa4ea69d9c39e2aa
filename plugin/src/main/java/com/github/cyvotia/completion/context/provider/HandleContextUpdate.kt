package com.github.cyvotia.completion.context.provider

import com.github.cyvotia.completion.context.provider.command.ContextUpdateCommand
import com.github.cyvotia.completion.context.provider.command.ContextUpdateRequest
import com.github.cyvotia.lang.agent.CopilotAgentProcessService
import kotlinx.coroutines.channels.ReceiveChannel

/**
 * Sends each update of the channel to the language server until the channel closes, then forgets the channel.
 */
internal suspend fun handleContextUpdate(
    updates: ReceiveChannel<List<ContextItem>>,
    request: ContextUpdateRequest,
    key: ContextUpdateKey,
) {
    try {
        for (items in updates) {
            CopilotAgentProcessService.getInstance()
                .executeCommand(ContextUpdateCommand(request.providerId, request.textDocument, items))
        }
    } finally {
        ContextProvider.contextUpdates.remove(key, updates)
    }
}
