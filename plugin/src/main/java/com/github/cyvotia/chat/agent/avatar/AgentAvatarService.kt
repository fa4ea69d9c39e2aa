package com.github.cyvotia.chat.agent.avatar

import com.github.cyvotia.chat.agent.RemoteAgent
import com.github.cyvotia.platform.utils.observability.GitHubLogger
import com.github.cyvotia.platform.utils.observability.Logger
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import java.util.concurrent.ConcurrentHashMap

/**
 * The avatars of remote agents: one cached avatar per agent, downloaded once.
 */
@Service
class AgentAvatarService {
    private val avatars = ConcurrentHashMap<RemoteAgent, CachedAvatar>()

    /** The agent's avatar, a blank placeholder until it is loaded; null for an agent without one. */
    fun getAvatar(agent: RemoteAgent): RemoteAgentAvatar? = avatars.computeIfAbsent(agent, ::CachedAvatar).get()

    companion object {
        val log: Logger = GitHubLogger(AgentAvatarService::class.java)

        fun getInstance(): AgentAvatarService = ApplicationManager.getApplication().getService(AgentAvatarService::class.java)
    }
}
