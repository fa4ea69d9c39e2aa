package com.github.cyvotia.edit.session.component

import com.github.cyvotia.chat.message.ChatMessageType
import com.github.cyvotia.chat.models.CopilotModelService
import com.github.cyvotia.chat.panels.VerticalStackWrappingPanel
import com.github.cyvotia.chat.session.listener.FocusMouseListener
import com.github.cyvotia.chat.user.Users
import com.github.cyvotia.edit.input.CopilotEditInputPanel
import com.github.cyvotia.edit.message.CopilotEditMessageComponent
import com.github.cyvotia.edit.message.EditMessage
import com.github.cyvotia.edit.message.EditMessageComponent
import com.github.cyvotia.edit.message.isNotDeleted
import com.github.cyvotia.edit.message.UserEditMessageComponent
import com.github.cyvotia.edit.session.EditSessionController
import com.github.cyvotia.edit.window.actions.NewEditConversationAction
import com.github.cyvotia.platform.utils.getProject
import com.github.cyvotia.platform.utils.observability.GitHubLogger
import com.github.cyvotia.platform.utils.observability.Logger
import com.github.cyvotia.style.Style
import com.github.cyvotia.ui.animation.strategy.EaseOut
import com.github.cyvotia.ui.dsl.animate
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.impl.ActionButton
import com.intellij.ui.AncestorListenerAdapter
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.util.preferredWidth
import java.awt.BorderLayout
import java.awt.Dimension
import java.util.Locale
import javax.swing.JPanel
import javax.swing.event.AncestorEvent

/**
 * Chat-style edit session view, with the toolbar at the top, scrolling messages in the centre and
 * the input panel at the bottom.
 */
class EditSessionComponent(
    val controller: EditSessionController,
    private val copilotModelService: CopilotModelService,
    private val log: Logger = GitHubLogger(EditSessionComponent::class.java),
) : JPanel(BorderLayout()) {
    val messagePanel = VerticalStackWrappingPanel()
    val inputPanel = CopilotEditInputPanel(controller, copilotModelService)
    var toolBarComponent: EditSessionToolBarComponent? = null
    private val scrollPane = JBScrollPane(messagePanel).apply {
        isOpaque = false
        viewport.isOpaque = false
        border = Style.Borders.chatMessageScrollPaneBorder
    }

    init {
        // Focus moves to the input each time this panel is attached to a shown hierarchy, not only
        // on first creation.
        addAncestorListener(object : AncestorListenerAdapter() {
            override fun ancestorAdded(event: AncestorEvent) {
                focusInputPanel()
            }
        })
        // Deleted messages are skipped, but the welcome check below counts every message, deleted
        // ones included.
        controller.session.messages.filter { it.isNotDeleted }.forEach { message ->
            when (message.type) {
                // Animates only when the welcome message is the session's only message, so
                // restored sessions show their history without replaying it.
                ChatMessageType.WELCOME -> addWelcomeMessage(
                    message,
                    controller.session.messages.size == 1
                )

                ChatMessageType.QUERY -> addUserMessage(message)
                ChatMessageType.RESPONSE -> addCopilotMessage(message)
            }
        }

        val textInputPanel = JPanel(BorderLayout()).also {
            it.add(inputPanel, BorderLayout.CENTER)
        }

        add(scrollPane, BorderLayout.CENTER)
        replaceToolbarForController(controller)
        add(textInputPanel, BorderLayout.SOUTH)
        // Clicks on the panel or on the scroll pane go to a FocusMouseListener for the input
        // panel.
        addMouseListener(FocusMouseListener(inputPanel))
        scrollPane.addMouseListener(FocusMouseListener(inputPanel))
    }

    /**
     * Width is the larger of the two, e.g. 400 for the scroll pane and 520 for the text area gives
     * 520; the layout still decides the height.
     */
    override fun getPreferredSize(): Dimension =
        Dimension(
            maxOf(
                scrollPane.preferredWidth,
                inputPanel.textInputArea.preferredWidth
            ),
            super.getPreferredSize().height,
        )

    fun replaceToolbarForController(editSessionController: EditSessionController) {
        val actions = mutableListOf<AnAction>(NewEditConversationAction(editSessionController))
        // Drops the old toolbar first so NORTH never holds two.
        toolBarComponent?.let { remove(it) }
        val newToolBarComponent = EditSessionToolBarComponent(
            SecondaryTextLabel(controller.session.name.value).apply {
                foreground = Style.Colors.SECONDARY_TEXT
            },
            *actions.toTypedArray()
        )
        toolBarComponent = newToolBarComponent
        add(newToolBarComponent, BorderLayout.NORTH)
        // Needed because the toolbar is swapped after the panel may already be laid out.
        revalidate()
        repaint()
    }

    /**
     * Re-evaluates each toolbar button after the message list changes.
     */
    private fun updateToolBar() {
        toolBarComponent?.let {
            it.toolbarActionSection.components
                .filterIsInstance<ActionButton>()
                .forEach { actionButton -> actionButton.update() }
        }
    }

    @Suppress("SpellCheckingInspection")
    private fun addWelcomeMessage(message: EditMessage, animate: Boolean = true) {
        if (animate) {
            EditMessageComponent(
                message,
                controller.conversationService,
                controller.editSessionManager.project,
                true,
                locale = Locale.US
            ).animate(
                easing = EaseOut(duration = 16),
                durationMs = 180
            ).addMessageAndTriggerUpdate()
        } else {
            EditMessageComponent(
                message,
                controller.conversationService,
                controller.editSessionManager.project,
                true,
                locale = Locale.US
            ).addMessageAndTriggerUpdate()
        }
    }

    private fun addCopilotMessage(message: EditMessage) {
        CopilotEditMessageComponent(
            message = message,
            conversationService = controller.conversationService,
            project = controller.editSessionManager.project
        ).addMessageAndTriggerUpdate()
    }

    private fun addUserMessage(message: EditMessage) {
        UserEditMessageComponent(
            message,
            controller.conversationService,
            controller.editSessionManager.project,
        ).apply {
            workingSetPanel = message.workingSet
        }.addMessageAndTriggerUpdate()
    }

    /**
     * Every added message goes through here so the toolbar buttons are refreshed each time.
     */
    private fun EditMessageComponent.addMessageAndTriggerUpdate() {
        messagePanel.add(this)
        updateToolBar()
    }

    /**
     * Adds the query and an empty Copilot response that is already on screen, then locks the
     * session; the caller gets that response component back.
     */
    internal fun addUserMessageWithResponsePlaceholder(message: EditMessage): CopilotEditMessageComponent {
        addUserMessage(message)
        return CopilotEditMessageComponent(
            EditMessage(ChatMessageType.RESPONSE, Users.getCopilotUser()),
            controller.conversationService,
            project = getProject()
        ).also {
            it.addMessageAndTriggerUpdate()
            controller.lockSession()
        }
    }

    fun focusInputPanel() {
        inputPanel.textInputArea.requestFocusInWindow()
    }
}
