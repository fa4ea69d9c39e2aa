package com.github.cyvotia.chat.agent.avatar

import com.github.cyvotia.platform.utils.observability.GitHubLogger
import com.github.cyvotia.platform.utils.observability.Logger

/**
 * The avatars of remote agents.
 */
class AgentAvatarService {
    companion object {
        val log: Logger = GitHubLogger(AgentAvatarService::class.java)
    }
}
