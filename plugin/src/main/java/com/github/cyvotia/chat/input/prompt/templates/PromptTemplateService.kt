package com.github.cyvotia.chat.input.prompt.templates

import com.github.cyvotia.chat.conversation.agent.rpc.command.ConversationPromptTemplate
import com.github.cyvotia.lang.agent.CopilotAgentProcessService
import com.github.cyvotia.lang.agent.rpc.JsonRpcCommand
import com.intellij.openapi.application.ApplicationManager

/**
 * The prompt templates ("/explain", ...) of the language server, fetched once by init().
 */
class PromptTemplateService {
    fun getPromptTemplates(): List<ConversationPromptTemplate> = templates.values.toList()

    /**
     * The templates whose id starts with the query and, when scopes are given, that can be used
     * in one of them.
     */
    fun getPromptTemplates(query: String, scopes: List<PromptTemplateScope>): List<ConversationPromptTemplate> =
        getPromptTemplates().filter { template ->
            template.id.startsWith(query) && (scopes.isEmpty() || scopes.any { it.value in template.scopes })
        }

    private class TemplatesCommand : JsonRpcCommand<Array<ConversationPromptTemplate>> {
        override val commandName: String
            get() = "conversation/templates"

        override val responseType: Class<Array<ConversationPromptTemplate>>
            get() = Array<ConversationPromptTemplate>::class.java
    }

    companion object {
        @Volatile
        private var templates: Map<String, ConversationPromptTemplate> = emptyMap()

        /**
         * Asks the language server for its templates, and tells the listeners when they arrive.
         */
        fun init() {
            CopilotAgentProcessService.getInstance().executeCommand(TemplatesCommand()).onSuccess { result ->
                templates = result.associateBy { it.id }
                ApplicationManager.getApplication().messageBus.syncPublisher(ChatPromptTemplateListener.topic).onPromptTemplates(templates)
            }
        }
    }
}
