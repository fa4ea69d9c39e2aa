package com.github.cyvotia.chat.session.component

import com.github.cyvotia.actions.PopupActionGroup
import com.github.cyvotia.chat.agent.RemoteAgentService
import com.github.cyvotia.chat.contentExclusion.ContentExclusionInfoPanel
import com.github.cyvotia.chat.conversation.agent.rpc.command.DeleteTurnCommand
import com.github.cyvotia.chat.conversation.agent.rpc.message.StepError
import com.github.cyvotia.chat.followup.FollowUpComponent
import com.github.cyvotia.chat.followup.FollowUpPanel
import com.github.cyvotia.chat.input.CopilotChatInputPanel
import com.github.cyvotia.chat.input.UserMessageListener
import com.github.cyvotia.chat.message.ChatFollowUp
import com.github.cyvotia.chat.message.ChatMessage
import com.github.cyvotia.chat.message.ChatMessageType
import com.github.cyvotia.chat.message.CopilotMessageComponent
import com.github.cyvotia.chat.message.MessageComponent
import com.github.cyvotia.chat.message.MessagePanelScrollWorker
import com.github.cyvotia.chat.message.UserMessageComponent
import com.github.cyvotia.chat.message.isNotDeleted
import com.github.cyvotia.chat.models.CopilotModelService
import com.github.cyvotia.chat.panels.VerticalStackWrappingPanel
import com.github.cyvotia.chat.session.ChatSessionController
import com.github.cyvotia.chat.session.actions.DeleteAction
import com.github.cyvotia.chat.session.actions.DeleteAllAction
import com.github.cyvotia.chat.session.actions.RenameAction
import com.github.cyvotia.chat.session.listener.DragAndDropFileListener
import com.github.cyvotia.chat.session.listener.FocusMouseListener
import com.github.cyvotia.chat.user.Users
import com.github.cyvotia.chat.window.actions.ConversationHistoryAction
import com.github.cyvotia.chat.window.actions.NewConversationAction
import com.github.cyvotia.platform.utils.getProject
import com.github.cyvotia.platform.utils.observability.GitHubLogger
import com.github.cyvotia.platform.utils.observability.Logger
import com.github.cyvotia.style.Style
import com.github.cyvotia.ui.animation.strategy.EaseOut
import com.github.cyvotia.ui.component.addLookAndFeelListener
import com.github.cyvotia.ui.dsl.animate
import com.github.cyvotia.ui.manager.StickyScrollingManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.impl.ActionButton
import com.intellij.openapi.application.ApplicationManager
import com.intellij.ui.AncestorListenerAdapter
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.components.panels.VerticalLayout
import com.intellij.ui.util.preferredWidth
import java.awt.BorderLayout
import java.awt.Dimension
import java.util.Locale
import javax.swing.JPanel
import javax.swing.Timer
import javax.swing.event.AncestorEvent
import kotlin.math.max

/**
 * The UI component for a chat session
 *
 * @param controller the controller for the chat session
 */
class ChatSessionComponent(
    val controller: ChatSessionController,
    remoteAgentService: RemoteAgentService,
    private val copilotModelService: CopilotModelService,
    private val log: Logger = GitHubLogger(ChatSessionComponent::class.java),
) : JPanel(BorderLayout()) {
    /**
     * The panel that contains the messages in the session
     */
    val messagePanel: VerticalStackWrappingPanel

    /**
     * The panel that contains the user input and send button
     */
    val chatInputPanel: CopilotChatInputPanel

    /**
     * The toolbar component for the chat session
     */

    var toolBarComponent: ChatSessionToolBarComponent? = null

    /**
     * The scroll pane that contains the message panel
     */
    private val scrollPane: JBScrollPane

    private val stickyScrollingManager: StickyScrollingManager

    /**
     * The panel that contains the follow-up options.
     */
    private val followUpPanel: FollowUpPanel

    val dragAndDropFileListener: DragAndDropFileListener

    val messagePanelScrollWorker: Timer?

    /**
     * Initializes the UI components for the chat session
     *
     */
    init {
        messagePanel = VerticalStackWrappingPanel()
        chatInputPanel =
            CopilotChatInputPanel(
                controller,
                controller.persistenceService,
                remoteAgentService,
                copilotModelService,
            )

        scrollPane =
            JBScrollPane(messagePanel).apply {
                // Both the scroll pane and its viewport are transparent so the session background
                // shows behind the messages.
                isOpaque = false
                viewport.isOpaque = false
                border = Style.Borders.ChatMessageScrollPaneBorder
            }

        stickyScrollingManager = StickyScrollingManager(messagePanel, scrollPane)

        followUpPanel = FollowUpPanel()

        dragAndDropFileListener = DragAndDropFileListener(controller.chatSessionManager.project)

        // No scroll worker is started in a headless environment, so this field is null there.
        messagePanelScrollWorker = if (ApplicationManager.getApplication().isHeadlessEnvironment) {
            null
        } else {
            MessagePanelScrollWorker(controller, scrollPane).start()
        }

        // Re-applies the border when the look and feel changes, so it picks up the new theme's
        // style, while the component is shown.
        addLookAndFeelListener { evt ->
            if ("lookAndFeel" == evt.propertyName) {
                scrollPane.border = Style.Borders.ChatMessageScrollPaneBorder
            }
        }

        // add drag and drop listeners to all child components when the session is added to the window.
        addAncestorListener(
            object : AncestorListenerAdapter() {
                // Fires each time this component joins a visible hierarchy. Drag-and-drop
                // listeners reach only the children present at that moment.
                override fun ancestorAdded(event: AncestorEvent?) {
                    dragAndDropFileListener.addDragAndDropListenerToAllChildren(this@ChatSessionComponent)
                    this@ChatSessionComponent.focusInputPanel()
                }
            },
        )

        // Any step still marked running when the stored messages are rebuilt is marked failed with
        // "Interrupted" before it is rendered, so restored messages never show as still in
        // progress. Deleted messages are skipped entirely.
        controller.session.messages
            .filter { isNotDeleted(it) }
            .forEach { msg ->
                msg.steps.forEach { step ->
                    if (step.value.isRunning) {
                        step.value.failed = StepError("Interrupted")
                    }
                }
                when (msg.type) {
                    // The welcome message animates only when it is the sole message in the
                    // session. The size counts the unfiltered list, so deleted messages also
                    // suppress the animation.
                    ChatMessageType.WELCOME -> addWelcomeMessage(msg, controller.session.messages.size == 1)
                    ChatMessageType.QUERY -> addUserMessage(msg)
                    ChatMessageType.RESPONSE -> addCopilotMessage(msg)
                }
            }

        // Initialize with no follow-ups.
        followUpPanel.isVisible = false

        // Create a panel to combine the follow-up panel and the content exclusion info panel
        val followUpAndInfoCombinedPanel = JPanel(VerticalLayout(12)).apply {
            // The follow-up panel sits above the content exclusion info, with 12 pixels between
            // them.
            add(followUpPanel)
            val contentExclusionInfoPanel = ContentExclusionInfoPanel(controller.chatSessionManager.project)
            add(contentExclusionInfoPanel) // Add the new panel below follow-up panel
        }

        val panel = JPanel(BorderLayout())
        panel.add(followUpAndInfoCombinedPanel, BorderLayout.NORTH)
        panel.add(chatInputPanel, BorderLayout.CENTER)

        add(
            scrollPane,
            BorderLayout.CENTER,
        )

        // The toolbar goes in NORTH, between the messages in CENTER and the input area in SOUTH.
        replaceToolbarForController(this.controller)

        add(panel, BorderLayout.SOUTH)

        // Add a mouse listener to give focus to the textInputArea when the user clicks on the session area.
        this.addMouseListener(FocusMouseListener(chatInputPanel.getTextInputArea()))
        scrollPane.addMouseListener(FocusMouseListener(chatInputPanel.getTextInputArea()))
    }

    /**
     * Width is the wider of the message area and the input panel. Height comes from the
     * BorderLayout calculation.
     */
    override fun getPreferredSize(): Dimension = Dimension(
        max(scrollPane.preferredWidth, chatInputPanel.preferredWidth),
        super.getPreferredSize().height,
    )

    /**
     * Replaces the toolbar actions for this component based on the given chat session controller.
     * @param chatSessionController ChatSessionController to base the toolbar actions on.
     */
    fun replaceToolbarForController(chatSessionController: ChatSessionController) {
        val actions = ArrayList<AnAction>()
        actions.add(ConversationHistoryAction(chatSessionController, this))
        actions.add(NewConversationAction(chatSessionController))

        // Rename and delete are grouped under a "More Options" popup.
        actions.add(
            PopupActionGroup(
                "More Options",
                actions = *arrayOf<AnAction>(RenameAction(chatSessionController), DeleteAction(getProject(), chatSessionController), DeleteAllAction(chatSessionController)),
            ),
        )

        // Remove the old toolbar component if it exists
        toolBarComponent?.let { remove(it) }

        // Create and add the new toolbar component
        val label = SecondaryTextLabel(chatSessionController.session.name.value)
        label.foreground = Style.Colors.SECONDARY_TEXT
        toolBarComponent = ChatSessionToolBarComponent(label, *actions.toTypedArray())
        add(toolBarComponent!!, BorderLayout.NORTH)

        // Revalidate and repaint the component to reflect the changes
        revalidate()
        repaint()
    }

    /**
     * Runs after every added message so toolbar buttons re-evaluate their presentation against the
     * new session state.
     */
    private fun updateToolBar() {
        toolBarComponent?.let {
            // Get components of core section then iterate over the ActionButtons and call update() on each of them.
            it.getToolbarActionSection().components.filterIsInstance<ActionButton>().forEach { button ->
                button.update()
            }
        }
    }

    /**
     * Updates the follow-ups for the current session and refreshes the follow-up panel.
     *
     * @param followUps the list of chat follow-ups to display
     */
    fun updateFollowUps(followUps: List<ChatFollowUp>) {
        // The session's follow-ups are set immediately on the calling thread, while the panel is
        // rebuilt later on the event dispatch thread. An empty list clears the panel and hides it.
        controller.session.followUps = followUps

        ApplicationManager.getApplication().invokeLater {
            followUpPanel.removeAll()
            when {
                followUps.isEmpty() -> {
                    followUpPanel.isVisible = false
                }
                else -> {
                    followUpPanel.isVisible = true

                    followUps.forEach { followUp ->
                        val followUpComponent =
                            FollowUpComponent(followUp) {
                                // Clicking a follow-up sends its message as a new user message,
                                // passing the follow-up itself along.
                                UserMessageListener.Companion.onUserMessage(
                                    followUp.message,
                                    controller.session,
                                    followUp,
                                    controller.session.takeConfirmation(),
                                    null,
                                    null,
                                )
                            }
                        followUpPanel.add(followUpComponent)
                    }
                }
            }

            followUpPanel.revalidate()
            followUpPanel.repaint()
        }
    }

    private fun addWelcomeMessage(message: ChatMessage, animate: Boolean = true) {
        if (animate) {
            addMessageAndTriggerUpdate(
                MessageComponent(
                    message,
                    controller.conversationService,
                    controller.chatSessionManager.project,
                    true,
                    locale = Locale.US,
                ).animate(EaseOut(16), 180),
            )
        } else {
            addMessageAndTriggerUpdate(
                MessageComponent(
                    message,
                    controller.conversationService,
                    controller.chatSessionManager.project,
                    true,
                    locale = Locale.US,
                ),
            )
        }
    }

    /**
     * The loading icon appears only when this response is the first component in the panel.
     */
    private fun addCopilotMessage(message: ChatMessage) {
        val component =
            CopilotMessageComponent(
                message,
                ::retryUserMessage,
                controller.conversationService,
                controller.chatSessionManager.project,
                showLoadingIcon = messagePanel.components.size == 0,
            )
        component.apply {
            references = message.references
            codeCitations = message.annotations
        }
        addMessageAndTriggerUpdate(component)
    }

    private fun addUserMessage(message: ChatMessage) {
        addMessageAndTriggerUpdate(
            UserMessageComponent(
                message,
                ::removeUserMessage,
                controller.conversationService,
                controller.chatSessionManager.project,
            ),
        )
    }

    /**
     * Keeps the invariant that at most one message has isLast set: the newest component, and only
     * if it is a CopilotMessageComponent. The previous flag is cleared before the add, so a user
     * message appended after a response leaves no component marked last.
     */
    private fun addMessageAndTriggerUpdate(messageComponent: MessageComponent) {
        (messagePanel.components.lastOrNull() as? CopilotMessageComponent)?.isLast = false
        messagePanel.add(messageComponent)

        if (messageComponent is CopilotMessageComponent) {
            messageComponent.isLast = true
        }

        updateToolBar()
    }

    /**
     * Removes the user message following the given response message
     *
     * @param message the message component to remove the user message after
     */
    private fun removeUserMessage(message: MessageComponent) {
        // Receives a user message component and assumes its response is the next component. A
        // non-MessageComponent there fails the cast, and that failure is logged below.
        try {
            val messageIndex = messagePanel.components.indexOf(message)
            if (messageIndex + 1 < messagePanel.components.size) {
                val responseMessage = messagePanel.components[messageIndex + 1] as MessageComponent
                val conversationId = controller.session.conversationId
                val turnId = (responseMessage.chatMessage).turnId

                // If this is the last message, we need to stop the active responses.
                if ((messageIndex + 2) == messagePanel.components.size) {
                    controller.stopActiveResponses()
                    updateFollowUps(emptyList())
                }

                turnId?.let { controller.persistenceService.softDeleteTurn(controller.session.id, turnId) }

                if (conversationId.isNotBlank() && !turnId.isNullOrBlank()) {
                    controller.conversationService
                        .deleteTurn(DeleteTurnCommand(conversationId, turnId))
                } else {
                    log.warn("Cannot delete message with empty conversation id or turn id")
                }
            } else {
                log.warn("Cannot delete message")
            }
        } catch (e: Exception) {
            log.warn("Failed to remove user message", e)
        } finally {
            // Always runs, even after a failed or skipped delete: the pair disappears from the UI
            // and the last remaining response is re-marked as last.
            messagePanel.removeComponentAndNext(message)
            (messagePanel.components.lastOrNull() as? CopilotMessageComponent)?.isLast = true
        }
    }

    /**
     * Receives the response component. messageIndex is the index of the user message before it.
     * Retry is allowed only when the response is the last component. Example: with 4 components
     * and the response at index 3, messageIndex is 2, which equals 4 - 2. A component not in the
     * panel gives -1 - 1 = -2 and is rejected.
     */
    private fun retryUserMessage(message: MessageComponent) {
        try {
            val messageIndex = messagePanel.components.indexOf(message) - 1
            if (messageIndex != messagePanel.components.size - 2 || messageIndex < 0) {
                log.warn("Cannot retry message - not the last message")
                return
            }

            // Get the response message we are retrying for
            val responseMessage = messagePanel.components[messageIndex + 1] as MessageComponent
            val conversationId = controller.session.conversationId
            val turnId = responseMessage.chatMessage.turnId

            // Get the user message preceding the response message
            val userMessageComponent = messagePanel.components[messageIndex] as MessageComponent
            val originalMessage = userMessageComponent.chatMessage.content

            // If this is the last message, we need to stop the active responses.
            if ((messageIndex + 2) == messagePanel.components.size) {
                controller.stopActiveResponses()
            }

            // The local soft delete runs whenever turnId is non-null, even if the server-side
            // delete below is skipped for a blank id.
            turnId?.let { controller.persistenceService.softDeleteTurn(controller.session.id, turnId) }

            if (conversationId.isNotBlank() && !turnId.isNullOrBlank()) {
                log.debug("Deleting turn with conversationId: $conversationId and turnId: $turnId")
                controller.conversationService
                    .deleteTurn(DeleteTurnCommand(conversationId, turnId))
            } else {
                log.warn("Cannot delete message with empty conversation id or turn id")
            }
            // The user message and its response are removed before the text is resent, so the new
            // query and response are appended in their place. A failure is only logged, with no
            // cleanup of the panel.
            messagePanel.removeComponentAndNext(userMessageComponent)

            // The original content is resent with the model of the response being retried, not the
            // currently selected model.
            UserMessageListener.onUserMessage(
                originalMessage,
                controller.session,
                null,
                userMessageComponent.chatMessage.confirmationResponse,
                null,
                message.chatMessage.model,
            )
        } catch (e: Exception) {
            log.warn("Failed to retry user message", e)
        }
    }

    /**
     * Adds a user message followed by a loading Copilot icon.
     * This is used when the appearance of the Copilot icon must
     * be delayed or deferred.
     *
     * @param message the user message to add
     */
    internal fun addUserMessageWithResponsePlaceholder(message: ChatMessage): CopilotMessageComponent {
        // The placeholder response reuses the query's agent and model. It is returned so the
        // caller can fill it in as the reply arrives.
        addUserMessage(message)

        val component =
            CopilotMessageComponent(
                ChatMessage(ChatMessageType.RESPONSE, Users.getCopilotUser(), agent = message.agent, model = message.model),
                ::retryUserMessage,
                controller.conversationService,
                getProject(),
                showLoadingIcon = true,
            )
        addMessageAndTriggerUpdate(component)
        stickyScrollingManager.scrollToBottom()
        // Locks the session once the placeholder is shown and scrolled into view.
        controller.lockSession()

        return component
    }

    fun focusInputPanel() {
        chatInputPanel.getTextInputArea().requestFocusInWindow()
    }
}
