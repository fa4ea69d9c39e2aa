/*
 * Builds the inline chat input row and runs each request submitted from it. Column 0 holds the
 * icon, column 1 the text input and column 2 a nested panel with the model picker and send/stop
 * buttons. On submit, ChatInputController calls back here to do four steps. It builds a query
 * message and an ephemeral response component, puts the component into the InlineChatComponent,
 * locks the session and runs the request with progress handlers. Text changes update the prompt
 * template popup and, while the session is unlocked, the send button. Retry resubmits the last
 * stored message.
 */
package com.github.cyvotia.chat.inline

import com.github.cyvotia.CopilotIcons
import com.github.cyvotia.chat.input.ChatInputController
import com.github.cyvotia.chat.input.ModelPickPanel
import com.github.cyvotia.chat.input.ModelScope
import com.github.cyvotia.chat.input.PromptTemplatePopupController
import com.github.cyvotia.chat.input.SendStopActionButtonPanel
import com.github.cyvotia.chat.input.prompt.templates.PromptTemplateScope
import com.github.cyvotia.chat.message.ChatMessage
import com.github.cyvotia.chat.message.ChatMessageType
import com.github.cyvotia.chat.message.CopilotMessageComponent
import com.github.cyvotia.chat.message.RetryMessage
import com.github.cyvotia.chat.models.CopilotModelService
import com.github.cyvotia.chat.session.CodeEditProgressHandler
import com.github.cyvotia.chat.session.CopilotMessageComponentProgressHandler
import com.github.cyvotia.chat.session.EphemeralChatSessionController
import com.github.cyvotia.chat.user.Users
import com.github.cyvotia.platform.utils.observability.GitHubLogger
import com.github.cyvotia.platform.utils.observability.Logger
import com.github.cyvotia.style.Style
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.observable.util.whenTextChanged

import java.awt.GridBagConstraints
import java.awt.GridBagLayout

import javax.swing.BorderFactory
import javax.swing.JLabel
import javax.swing.JPanel

class InlineChatInputPanel(
    val inlineChatComponent: InlineChatComponent,
    val editor: Editor,
    private val log: Logger = GitHubLogger(InlineChatInputPanel::class.java),
) : JPanel(GridBagLayout()) {
    val inputComponent = InlineChatInputComponent(this)
    /**
     * Set on every submit and read by retryMessage; while it is still null, retry does nothing.
     */
    private var lastUserMessage: String? = null
    /**
     * Only Inline-scope templates are offered, and picking one replaces the whole input, so a
     * template with id explain leaves "/explain".
     */
    private val promptTemplatePopupController =
        PromptTemplatePopupController(inputComponent, listOf(PromptTemplateScope.Inline), { template ->
            inputComponent.setText("/${template.id}")
        })
    /**
     * The lambdas read chatInputController only when a button is clicked, which is after
     * construction has assigned it below.
     */
    val buttonPanel =
        SendStopActionButtonPanel(send = {
            chatInputController.submit()
        }, stop = {
            chatInputController.stop()
        }).apply { border = BorderFactory.createEmptyBorder(8, 0, 8, 8) }
    val chatSessionController = EphemeralChatSessionController(this)

    /**
     * The selected model is read at each submit and set on both the query and the response
     * message.
     */
    private val modelPickPanel = ModelPickPanel(CopilotModelService(), null, ModelScope.INLINE)
    private val chatInputController = ChatInputController(inputComponent,
        chatSessionController,
        promptTemplatePopupController,
        ignoredSkillsProvider = { emptyList() },
        onSubmit = { message, ignoredSkills ->
            lastUserMessage = message
            val chatMessage =
                ChatMessage(type = ChatMessageType.QUERY, content = message, ignoredSkills = ignoredSkills, model = modelPickPanel.selectedModel())
            val responseMessage =
                ChatMessage(type = ChatMessageType.RESPONSE, user = Users.getCopilotUser(), model = modelPickPanel.selectedModel())

            val responseMessageComponent = CopilotMessageComponent(responseMessage,
                RetryMessage { retryMessage() },
                chatSessionController.conversationService,
                editor.project!!,
                isUserMessage = false,
                collapsingConnectorTextColor = Style.Colors.GREY_3,
                isEphemeral = true,
                acceptReject = true)
            inlineChatComponent.setContent(responseMessageComponent)
            chatSessionController.lockSession()
            chatSessionController.executeRequest(chatMessage,
                listOf(CopilotMessageComponentProgressHandler(responseMessageComponent, chatSessionController),
                    CodeEditProgressHandler(responseMessageComponent, editor)))
        })

    /**
     * Only the input column has a weightx, so it takes all the extra width.
     */
    init {
        isOpaque = false
        add(JLabel(CopilotIcons.COPILOT).apply {
            border = BorderFactory.createEmptyBorder(11, 8, 11, 0)
        },
            GridBagConstraints().apply {
                gridx = 0
                gridy = 0
                fill = GridBagConstraints.NONE
                anchor = GridBagConstraints.NORTHEAST
            })
        add(inputComponent,
            GridBagConstraints().apply {
                gridx = 1
                gridy = 0
                fill = GridBagConstraints.HORIZONTAL
                anchor = GridBagConstraints.CENTER
                weightx = 1.0 // Force elements to use as much space as possible
            })
        // Nesting keeps the model picker and buttons side by side in column 2, pinned top-right as
        // the input grows.
        add(JPanel(GridBagLayout()).apply {
            isOpaque = false
            add(modelPickPanel,
                GridBagConstraints().apply {
                    gridx = 0
                    gridy = 0
                    fill = GridBagConstraints.NONE
                    anchor = GridBagConstraints.EAST
                })
            add(buttonPanel,
                GridBagConstraints().apply {
                    gridx = 1
                    gridy = 0
                    fill = GridBagConstraints.NONE
                    anchor = GridBagConstraints.EAST
                })
        }, GridBagConstraints().apply {
            gridx = 2
            gridy = 0
            fill = GridBagConstraints.NONE
            anchor = GridBagConstraints.NORTHEAST
        })


        // Make the textarea responsive and update the prompt template popup when text changes
        inputComponent.getDocument().whenTextChanged {
            promptTemplatePopupController.updateState(inputComponent.text)
            // Skipped while the session is locked; otherwise the send button is shown with a check
            // that the text is not empty.
            if (chatSessionController.isUnlocked(chatSessionController.session)) buttonPanel.showSendButton { !inputComponent.text.isEmpty() }
        }
    }
    /**
     * Puts the last message back into the input and submits it through the same path, so a new
     * response component replaces the current one. Focus moves to the editor first, and any
     * exception is only logged.
     */
    private fun retryMessage() {
        try {
            lastUserMessage?.let {
                editor.contentComponent.requestFocusInWindow()
                inputComponent.text = it
                chatInputController.submit()
            }
        } catch (e: Exception) {
            log.warn("Failed to retry message", e)
        }
    }
}
