/*
 * Declares the topic copilot.chat.prompt.templates, which carries the language server's prompt
 * templates keyed by id. Because it is a fun interface, a subscriber can be a lambda.
 */
package com.github.cyvotia.chat.input.prompt.templates

import com.github.cyvotia.chat.conversation.agent.rpc.command.ConversationPromptTemplate
import com.github.cyvotia.platform.utils.events.ProjectLevelTopicRegistrar

/**
 * The prompt templates of the language server arrived, by id.
 */
fun interface ChatPromptTemplateListener {
    fun onPromptTemplates(templates: Map<String, ConversationPromptTemplate>)

    companion object : ProjectLevelTopicRegistrar<ChatPromptTemplateListener>(
        "copilot.chat.prompt.templates",
        ChatPromptTemplateListener::class.java,
    )
}
