package com.github.cyvotia.chat.conversation.agent.context

import com.github.cyvotia.chat.conversation.agent.context.skill.SkillRegistry

/**
 * Answers the language server's requests for context while it builds a reply.
 */
interface ConversationContextListener {
    val skillRegistry: SkillRegistry

    fun start()
}
