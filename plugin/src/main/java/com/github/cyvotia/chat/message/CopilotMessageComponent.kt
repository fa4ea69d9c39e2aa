package com.github.cyvotia.chat.message

import com.github.cyvotia.chat.agent.avatar.AgentAvatarService
import com.github.cyvotia.chat.conversation.ConversationService
import com.github.cyvotia.chat.conversation.agent.rpc.ChatAnnotation
import com.github.cyvotia.chat.formatting.Markdown
import com.github.cyvotia.chat.message.codeblock.CodeBlockContainer
import com.github.cyvotia.chat.message.references.ChatReference
import com.github.cyvotia.chat.panels.CodeCitationPanel
import com.github.cyvotia.chat.renderer.ChatMarkdownTransformer
import com.github.cyvotia.style.Style
import com.intellij.openapi.project.Project
import com.intellij.ui.AnimatedIcon
import java.awt.BorderLayout
import java.awt.Color
import javax.swing.JLabel
import javax.swing.SwingUtilities

/**
 * An answer of the assistant: a spinner until its first chunk, then the text and its code blocks
 * as they stream in. A finished answer can be copied and rated; the last answer of a conversation
 * can be asked again; an ephemeral one (inline chat) is not kept.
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

    /** The answer's Markdown and code blocks, top to bottom, and the parts they were made from. */
    private val parts = MessageContentPanel()
    private var shownParts = emptyList<Markdown.MarkdownPartial>()

    /**
     * Holds the notices of a failed answer, and the code citations and confirmation request of a
     * finished one.
     */
    val messageContentPanel = MessageContentPanel()

    var references: List<ChatReference> = emptyList()

    /** The answer's annotations; those with code citations show their panel. */
    var codeCitations: List<ChatAnnotation> = emptyList()
        set(value) {
            field = value
            SwingUtilities.invokeLater {
                messageContentPanel.components.filterIsInstance<CodeCitationPanel>().forEach(messageContentPanel::remove)
                messageContentPanel.add(CodeCitationPanel(project, value))
                messageContentPanel.revalidate()
            }
        }

    /**
     * Only the last answer offers to ask again; an inline chat shows one answer, its last.
     */
    var isLast: Boolean = isEphemeral
        set(value) {
            field = value
            updateActions()
        }

    private val actionButtons = listOf(
        CopyMarkdownContentsAction(chatMessage),
        RateMessageAction(this, ChatMessageRating.LIKED),
        RateMessageAction(this, ChatMessageRating.DISLIKED),
        RetryMessageAction(this, retry),
    ).map(::addAction)
    private val retryAction = actionButtons.last()

    init {
        chatMessage.agent?.let { agent ->
            header.add(JLabel("@${agent.slug}", AgentAvatarService.getInstance().getAvatar(agent), JLabel.LEFT), header.componentCount - 1)
        }
        header.add(loading)
        remove(content)
        add(parts, BorderLayout.CENTER)
        add(messageContentPanel, BorderLayout.SOUTH)
        showParts()
    }

    override fun retry() = retry.retry(this)

    override fun updateContent(content: String) {
        chatMessage.content += content
        SwingUtilities.invokeLater {
            loading.isVisible = false
            showParts()
        }
    }

    override fun noMoreUpdates() {
        SwingUtilities.invokeLater {
            loading.isVisible = false
            chatMessage.confirmationRequest?.let { request ->
                messageContentPanel.add(ConfirmationComponent(request) { conversationService.sessionController.session.confirmation = it })
            }
            revalidate()
            repaint()
        }
        updateActions()
    }

    /**
     * Shows the actions that fit the answer now (they hide while it has no text); Retry only on the
     * last answer.
     */
    fun updateActions() = SwingUtilities.invokeLater {
        actionButtons.forEach { it.update() }
        retryAction.isVisible = retryAction.isVisible && isLast
    }

    /**
     * Shows the answer's Markdown as HTML and each fenced block as a code block with its actions;
     * the parts that did not change since the last chunk stay.
     */
    private fun showParts() {
        val partials = Markdown.decomposeASTtoPartialOffsets(chatMessage.content)
        val kept = shownParts.zip(partials).takeWhile { (shown, partial) -> shown == partial }.size
        while (parts.componentCount > kept) parts.remove(kept)
        var codeBlockIndex = partials.take(kept).count { it.type == Markdown.MarkdownType.CODE_BLOCK }
        partials.drop(kept).forEach { partial ->
            parts.add(
                when (partial.type) {
                    Markdown.MarkdownType.MARKDOWN -> HtmlContentComponent({ ChatMarkdownTransformer.toHtml(partial.content) })
                    Markdown.MarkdownType.CODE_BLOCK -> CodeBlockContainer.of(partial.content, codeBlockIndex++, chatMessage, conversationService)
                },
            )
        }
        shownParts = partials
        parts.revalidate()
        parts.repaint()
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
