package com.github.cyvotia.chat.agent

import com.github.cyvotia.chat.conversation.agent.rpc.ConfirmationResponse

/**
 * An agent a question can be addressed to with "@slug".
 */
data class RemoteAgent(
    val slug: String,
    val name: String,
    val description: String,
    val avatarUrl: String? = null,
) {
    companion object {
        private val MENTION = Regex("""^\s*@([\w-]+)""")

        /**
         * The agent a message starts with ("@slug ..."), else the one that asked for the
         * confirmation being answered.
         */
        fun slugFromUserMessage(content: String, confirmation: ConfirmationResponse?): String? =
            MENTION.find(content)?.groupValues?.get(1) ?: confirmation?.agentSlug
    }
}

fun RemoteAgents(vararg agents: RemoteAgent): List<RemoteAgent> = agents.toList()
