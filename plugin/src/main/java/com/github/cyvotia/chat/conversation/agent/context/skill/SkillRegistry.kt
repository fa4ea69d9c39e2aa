/*
 * Looks skills up by id and lists the ids it offers.
 */
package com.github.cyvotia.chat.conversation.agent.context.skill

/**
 * The skills the client resolves.
 */
class SkillRegistry(private val skills: List<ConversationSkill>) {
    val skillIds: List<String>
        get() = skills.map { it.id }

    /**
     * On duplicate ids the first match wins; an unknown id gives null.
     */
    fun resolve(skillId: String): Any? = skills.firstOrNull { it.id == skillId }?.resolveSkill()
}
