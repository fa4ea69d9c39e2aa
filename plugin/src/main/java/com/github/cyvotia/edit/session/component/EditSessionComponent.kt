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
import com.github.cyvotia.edit.message.UserEditMessageComponent
import com.github.cyvotia.edit.message.isNotDeleted
import com.github.cyvotia.edit.session.EditSessionController
import com.github.cyvotia.edit.session.listener.DragAndDropFileListener
import com.github.cyvotia.edit.window.actions.NewEditConversationAction
import com.github.cyvotia.platform.utils.observability.GitHubLogger
import com.github.cyvotia.platform.utils.observability.Logger
import com.github.cyvotia.platform.utils.project
import com.github.cyvotia.style.Style
import com.github.cyvotia.ui.animation.strategy.EaseOut
import com.github.cyvotia.ui.component.addLookAndFeelListener
import com.github.cyvotia.ui.dsl.animate
import com.github.cyvotia.ui.manager.StickyScrollingManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.impl.ActionButton
import com.intellij.ui.AncestorListenerAdapter
import com.intellij.ui.OnePixelSplitter
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.util.preferredWidth

import java.awt.BorderLayout
import java.awt.Dimension
import java.util.Locale

import javax.swing.JPanel
import javax.swing.event.AncestorEvent

import kotlin.math.max

/**
 * Code edit session component:
 *
 * ```
 *  -------------------------------------
 * | toolBarComponent                    |
 *  -------------------------------------
 * | scrollPane (containing messagePanel)|
 *  -------------------------------------
 * | inputPanel                          |
 *  -------------------------------------
 * ```
 */
class EditSessionComponent(
    val controller: EditSessionController,
    private val copilotModelService: CopilotModelService,
    private val log: Logger = GitHubLogger(EditSessionComponent::class.java)
) : JPanel(BorderLayout()) {
    val messagePanel: VerticalStackWrappingPanel = VerticalStackWrappingPanel()

    val inputPanel: CopilotEditInputPanel = CopilotEditInputPanel(controller, copilotModelService)

    var toolBarComponent: EditSessionToolBarComponent? = null

    private val scrollPane = JBScrollPane(messagePanel).apply {
        // Both the scroll pane and its viewport are non-opaque so the parent background shows
        // through.
        isOpaque = false
        viewport.isOpaque = false
        border = Style.Borders.ChatMessageScrollPaneBorder
    }

    private val stickyScrollingManager = StickyScrollingManager(messagePanel, scrollPane)

    /**
     * This is a vertical split that gives 80% to the message list by default. The key lets a
     * proportion the user drags be remembered in place of that default.
     */
    private val splitter = OnePixelSplitter(true, "copilot.edit.session.splitter", 0.8f).apply {
        firstComponent = scrollPane
        secondComponent = JPanel(BorderLayout()).apply {
            add(inputPanel, BorderLayout.CENTER)
        }
        // This keeps dragging from shrinking either side below its minimum size.
        setHonorComponentsMinimumSize(true)
    }

    /**
     * Drag and drop listener that is added to [EditSessionComponent] and all of its children
     * when the component is added to a displayed hierarchy.
     */
    val dragAndDropFileListener = DragAndDropFileListener(controller.editSessionManager.project)

    init {
        // Update border when look and feel is toggled in IntelliJ (for example, switching from light mode to dark mode),
        // while the component is shown.
        addLookAndFeelListener { evt ->
            if ("lookAndFeel" == evt.propertyName) {
                scrollPane.border = Style.Borders.ChatMessageScrollPaneBorder
            }
        }

        // When the component is added to a hierarchy, add the drag-and-drop listener to itself and all its children elements.
        addAncestorListener(object : AncestorListenerAdapter() {
            override fun ancestorAdded(event: AncestorEvent) {
                // Children are attached by the time this runs, so they all get the listener. It
                // runs again each time the component is re-added.
                dragAndDropFileListener.addDragAndDropListenerToAllChildren(this@EditSessionComponent)

                // When user arrives in the code edit session, focus on the input panel.
                focusInputPanel()
            }
        })

        // Base condition to conditional render the welcome message only if 1 message left, that being the welcome message
        val visibleMessages = controller.session.messages.filter { it.isNotDeleted() }

        // Deleted messages are skipped, and the rest are shown in stored order.
        visibleMessages.forEach {
            when (it.type) {
                // The welcome message animates only when the session holds exactly one message in
                // total. That count includes deleted messages, so a restored session shows it
                // without animation.
                ChatMessageType.WELCOME -> addWelcomeMessage(it, controller.session.messages.size == 1)
                ChatMessageType.QUERY -> addUserMessage(it)
                ChatMessageType.RESPONSE -> addCopilotMessage(it)
            }
        }

        add(splitter, BorderLayout.CENTER)

        // Initialize with the given `controller`
        replaceToolbarForController(controller)

        addMouseListener(FocusMouseListener(inputPanel))
        // The scroll pane gets its own listener because clicks on it are not delivered to this
        // panel's listener.
        scrollPane.addMouseListener(FocusMouseListener(inputPanel))
    }

    /**
     * Override [getPreferredSize] so to account for the preferred widths of the scroll pane and the input panel.
     */
    override fun getPreferredSize(): Dimension {
        // The width is the larger of the two preferred widths, and the height comes from the
        // layout. For example, a scroll pane at 400 and an input panel at 350 give 400.
        val width = max(scrollPane.preferredWidth, inputPanel.preferredWidth)
        return Dimension(width, super.getPreferredSize().height)
    }

    /**
     * Rebuilds the toolbar component for the given `editSessionController` and repaints `this`.
     */
    fun replaceToolbarForController(editSessionController: EditSessionController) {
        val actions = mutableListOf<AnAction>()

        actions.add(NewEditConversationAction(editSessionController))

        // Drop the previous toolbar before adding the new one at NORTH, so that only one toolbar
        // stays in the component tree.
        toolBarComponent?.also { remove(it) }

        val label = SecondaryTextLabel(editSessionController.session.name.value)
            .apply { this.foreground = Style.Colors.SECONDARY_TEXT }

        toolBarComponent = EditSessionToolBarComponent(
            leftComponent = label,
            *actions.toTypedArray()
        ).also { add(it, BorderLayout.NORTH) }

        revalidate()
        repaint()
    }

    private fun updateToolBar() {
        // Only ActionButton children are refreshed, so their enabled state matches the current
        // messages.
        toolBarComponent?.also { it.toolbarActionSection.components.filterIsInstance<ActionButton>().forEach { it.update() } }
    }

    private fun addWelcomeMessage(message: EditMessage, animate: Boolean = true) {
        if (animate) {
            addMessageAndTriggerUpdate(
                EditMessageComponent(message, controller.conversationService, controller.editSessionManager.project, first = true, locale = Locale.US).let {
                    it.animate(EaseOut(16), 180)
                },
            )
        } else {
            addMessageAndTriggerUpdate(
                EditMessageComponent(message, controller.conversationService, controller.editSessionManager.project, first = true, locale = Locale.US),
            )
        }
    }

    private fun addCopilotMessage(message: EditMessage, showLoading: Boolean = false) {
        val messageComponent = CopilotEditMessageComponent(message, controller.conversationService, controller.editSessionManager.project)
            .apply { loadingPanel.isVisible = showLoading }
        addMessageAndTriggerUpdate(messageComponent)
    }

    private fun addUserMessage(message: EditMessage) {
        val messageComponent = UserEditMessageComponent(message, controller.conversationService, controller.editSessionManager.project)
            .apply { setWorkingSetPanel(message.workingSet) }

        addMessageAndTriggerUpdate(messageComponent)
    }

    private fun addMessageAndTriggerUpdate(messageComponent: EditMessageComponent) {
        messagePanel.add(messageComponent)
        // Every added message refreshes the toolbar actions.
        updateToolBar()
    }

    /**
     * Adds a user message to the edit session, and a placeholder message for a response that is about to come in
     * some near future.
     *
     * @param message The user message
     * @return a placeholder message component that will be updated with the response later.
     */
    internal fun addUserMessageWithResponsePlaceholder(message: EditMessage): CopilotEditMessageComponent {
        addUserMessage(message)

        val placeholder = CopilotEditMessageComponent(
            EditMessage(type = ChatMessageType.RESPONSE, user = Users.getCopilotUser(), model = message.model), controller.conversationService, project
        ).apply { loadingPanel.isVisible = true }

        addMessageAndTriggerUpdate(placeholder)

        // Immediately scroll to the last message, so that the user is aware of the Copilot
        // typing placeholder.
        stickyScrollingManager.scrollToBottom()

        // The session is locked only after the placeholder is in place and visible.
        controller.lockSession()
        return placeholder
    }

    /**
     * Moves keyboard focus to the text area of the input panel.
     */
    fun focusInputPanel() {
        inputPanel.textInputArea.requestFocusInWindow()
    }
}
