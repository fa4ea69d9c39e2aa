/*
 * Fetches the agent list from the language server with a blocking, time-limited request and turns
 * any exception, timeout or null answer into an empty list.
 */
package com.github.cyvotia.chat.agent

import com.github.cyvotia.lang.agent.CopilotAgentProcessService
import com.github.cyvotia.lang.agent.rpc.JsonRpcCommand

/**
 * The agents the language server offers.
 */
class RemoteAgentService(
    private val agent: CopilotAgentProcessService = CopilotAgentProcessService.getInstance(),
) {
    /**
     * Empty when the language server does not answer within a second.
     */
    fun getRemoteAgents(): List<RemoteAgent> =
        runCatching { agent.executeCommand(AgentsCommand()).blockingGet(TIMEOUT_MS)?.toList() }.getOrNull().orEmpty()

    private class AgentsCommand : JsonRpcCommand<Array<RemoteAgent>> {
        override val commandName: String
            get() = "conversation/agents"

        override val responseType: Class<Array<RemoteAgent>>
            get() = Array<RemoteAgent>::class.java
    }

    private companion object {
        const val TIMEOUT_MS = 1000
    }
}

/**
 * Each call asks the language server again, so a lookup may block up to the timeout; null when no
 * slug matches, and the first match wins.
 */
fun RemoteAgentService.getRemoteAgentBySlug(slug: String): RemoteAgent? = getRemoteAgents().firstOrNull { it.slug == slug }
