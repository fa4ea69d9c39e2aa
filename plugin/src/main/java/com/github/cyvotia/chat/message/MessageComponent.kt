/*
 * A chat message view: a header with the user's icon and name followed by an action row, the
 * Markdown content rendered as HTML, and the message's optional action panel below. Subclasses add
 * buttons with addAction and stream text through updateContent.
 */
package com.github.cyvotia.chat.message

import com.github.cyvotia.chat.conversation.ConversationService
import com.github.cyvotia.chat.renderer.ChatMarkdownTransformer
import com.github.cyvotia.settings.CopilotApplicationSettings
import com.github.cyvotia.settings.CopilotChatLocale
import com.github.cyvotia.ui.component.actionButton
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.project.Project
import java.awt.BorderLayout
import java.awt.FlowLayout
import java.util.Locale
import javax.swing.JPanel
import javax.swing.SwingUtilities

/**
 * A message of a conversation: who wrote it, its Markdown rendered as HTML, and the welcome
 * message's buttons. Chunks of an answer are appended as they come.
 */
open class MessageComponent(
    val chatMessage: ChatMessage,
    val conversationService: ConversationService,
    val project: Project,
    first: Boolean = false,
    locale: Locale = CopilotChatLocale.getLocaleByDisplayLanguage(CopilotApplicationSettings.settings().chatNaturalLanguage),
) : JPanel(BorderLayout()), UpdatableComponent {
    protected val header = JPanel(FlowLayout(FlowLayout.LEFT, 4, 0)).apply { isOpaque = false }
    /**
     * Given a lambda rather than text, so each refresh renders all the content appended so far.
     */
    protected val content = HtmlContentComponent({ ChatMarkdownTransformer.toHtml(chatMessage.content) }, locale = locale)
    private val actions = JPanel(FlowLayout(FlowLayout.RIGHT, 0, 0)).apply { isOpaque = false }

    init {
        isOpaque = false
        chatMessage.user?.let { user ->
            header.add(user.icon)
            header.add(javax.swing.JLabel(user.name))
        }
        // The action row comes last, so subclasses that insert labels place them before it, at
        // componentCount - 1.
        header.add(actions)
        add(header, BorderLayout.NORTH)
        add(content, BorderLayout.CENTER)
        chatMessage.actionPanel?.let { add(it, BorderLayout.SOUTH) }
        if (first) content.border = null
    }

    /**
     * Returns the created button, so subclasses can update or hide it later.
     */
    protected fun addAction(action: AnAction) = actionButton(action).also { actions.add(it) }

    /**
     * Asks for the answer again; only answers can.
     */
    open fun retry() {}

    override fun updateContent(content: String) {
        chatMessage.content += content
        // The text grows on the caller's thread, and only the re-render is posted to the event
        // thread.
        SwingUtilities.invokeLater { this.content.refresh() }
    }

    override fun noMoreUpdates() {}
}
