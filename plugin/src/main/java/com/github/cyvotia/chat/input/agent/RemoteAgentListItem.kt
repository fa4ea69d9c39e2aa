package com.github.cyvotia.chat.input.agent

import com.github.cyvotia.chat.agent.RemoteAgent

/**
 * An agent of the "@" popup; picking it puts inputText into the input.
 */
class RemoteAgentListItem(val agent: RemoteAgent) {
    val inputText: String
        get() = "@${agent.slug} "
}
