package com.github.cyvotia.chat.conversation.agent.context.skill

/**
 * Context the client gives the language server on request, by skill id.
 */
interface ConversationSkill {
    val id: String

    fun resolveSkill(): Any?
}
