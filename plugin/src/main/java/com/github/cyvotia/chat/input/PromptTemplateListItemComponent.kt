/*
 * Renders one prompt template as the label "/id  description" on the list selection background.
 * toComponent turns a list of templates into these rows in the same order.
 */
package com.github.cyvotia.chat.input

import com.github.cyvotia.chat.conversation.agent.rpc.command.ConversationPromptTemplate
import com.intellij.ui.components.JBLabel
import java.awt.BorderLayout
import javax.swing.JPanel
import javax.swing.UIManager

/**
 * A row of the slash popup: "/id" and what the template does.
 */
class PromptTemplateListItemComponent(val conversationPromptTemplate: ConversationPromptTemplate) : JPanel(BorderLayout()) {
    init {
        background = UIManager.getColor("List.selectionBackground")
        // Two spaces separate the id from the description.
        add(JBLabel("/${conversationPromptTemplate.id}  ${conversationPromptTemplate.shortDescription}"), BorderLayout.CENTER)
    }
}

fun List<ConversationPromptTemplate>.toComponent(): List<PromptTemplateListItemComponent> = map(::PromptTemplateListItemComponent)
