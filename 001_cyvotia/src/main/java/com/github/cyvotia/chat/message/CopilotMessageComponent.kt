package com.github.cyvotia.chat.message

import com.github.cyvotia.chat.conversation.ConversationService
import com.github.cyvotia.chat.conversation.agent.rpc.ChatAnnotation
import com.github.cyvotia.chat.message.references.ChatReference
import com.github.cyvotia.style.Style
import com.intellij.openapi.project.Project
import com.intellij.ui.AnimatedIcon
import java.awt.Color
import javax.swing.JLabel
import javax.swing.SwingUtilities

/**
 * An answer of the assistant: a spinner until its first chunk, then the text as it streams in.
 * The last answer of a conversation can be asked again; an ephemeral one (inline chat) is not
 * kept.
 */
class CopilotMessageComponent(
    chatMessage: ChatMessage,
    private val retry: RetryMessage,
    conversationService: ConversationService,
    project: Project,
    showLoadingIcon: Boolean = false,
    val isUserMessage: Boolean = false,
    val collapsingConnectorTextColor: Color = Style.Colors.GREY_3,
    val isEphemeral: Boolean = false,
    val acceptReject: Boolean = false,
) : MessageComponent(chatMessage, conversationService, project) {
    private val loading = JLabel(AnimatedIcon.Default()).apply { isVisible = showLoadingIcon }

    /**
     * Holds the notices of a failed answer.
     */
    val messageContentPanel = MessageContentPanel()

    var references: List<ChatReference> = emptyList()
    var codeCitations: List<ChatAnnotation> = emptyList()

    /**
     * Only the last answer offers to ask again; an inline chat shows one answer, its last.
     */
    var isLast: Boolean = isEphemeral
        set(value) {
            field = value
            retryAction.isVisible = value
        }

    private val retryAction = com.github.cyvotia.ui.component.actionButton(RetryMessageAction(this, retry)).apply { isVisible = false }

    init {
        header.add(loading)
        header.add(retryAction)
        add(messageContentPanel, java.awt.BorderLayout.SOUTH)
    }

    override fun retry() = retry.retry(this)

    override fun updateContent(content: String) {
        SwingUtilities.invokeLater { loading.isVisible = false }
        super.updateContent(content)
    }

    override fun noMoreUpdates() {
        SwingUtilities.invokeLater {
            loading.isVisible = false
            // The answer is whole: the last one offers Retry when the action allows it.
            retryAction.update()
            retryAction.isVisible = retryAction.isVisible && isLast
        }
    }

    /**
     * Offers the change the answer made: with [acceptReject], Accept keeps it and Reject calls
     * [undo]; otherwise the change stays as made.
     */
    fun offerAcceptReject(undo: () -> Unit) {
        if (!acceptReject) return
        val buttons = javax.swing.JPanel().apply { isOpaque = false }
        listOf("Accept" to {}, "Reject" to undo).forEach { (text, decide) ->
            buttons.add(javax.swing.JButton(text).apply {
                addActionListener {
                    decide()
                    messageContentPanel.remove(buttons)
                    messageContentPanel.revalidate()
                    messageContentPanel.repaint()
                }
            })
        }
        messageContentPanel.add(buttons)
        messageContentPanel.revalidate()
    }
}
