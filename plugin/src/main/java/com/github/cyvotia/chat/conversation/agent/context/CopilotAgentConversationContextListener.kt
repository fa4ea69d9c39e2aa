package com.github.cyvotia.chat.conversation.agent.context

import com.github.cyvotia.chat.conversation.agent.context.skill.SkillRegistry
import com.github.cyvotia.chat.conversation.agent.context.skill.editor.files.RecentFilesSkill
import com.github.cyvotia.lang.agent.CopilotAgentProcessService

/**
 * Answers "conversation/context" requests of the language server with the skill it names,
 * resolved by the registry (null for a skill it does not hold).
 */
class CopilotAgentConversationContextListener(
    override val skillRegistry: SkillRegistry = SkillRegistry(listOf(RecentFilesSkill())),
    private val agent: CopilotAgentProcessService = CopilotAgentProcessService.getInstance(),
) : ConversationContextListener {
    override fun start() {
        agent.addRequestListener(CONTEXT) { params ->
            params?.asJsonObject?.get("skillId")?.asString?.let { skillRegistry.resolve(it) }
        }
    }

    private companion object {
        const val CONTEXT = "conversation/context"
    }
}
