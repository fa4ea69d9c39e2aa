package com.github.cyvotia.edit.input

import com.github.cyvotia.chat.input.CopilotChatInputToolBarPanel
import com.github.cyvotia.chat.input.CopilotInputBorderFocusListener
import com.github.cyvotia.chat.input.ModelPickPanel
import com.github.cyvotia.chat.input.ModelScope
import com.github.cyvotia.chat.input.SendStopActionButtonPanel
import com.github.cyvotia.chat.models.CopilotModelService
import com.github.cyvotia.edit.session.EditSessionController
import com.github.cyvotia.style.Style
import com.intellij.openapi.observable.util.whenTextChanged
import com.intellij.ui.OnePixelSplitter

import java.awt.BorderLayout
import java.awt.FlowLayout
import java.awt.GridBagConstraints

import javax.swing.BorderFactory
import javax.swing.BoxLayout
import javax.swing.JPanel
import javax.swing.border.CompoundBorder

class CopilotEditInputPanel(
    private val editSessionController: EditSessionController,
    copilotModelService: CopilotModelService
) : JPanel(BorderLayout()) {
    /**
     * The lambda reads modelPickPanel only when a message is submitted, after construction, so the
     * property declared further down is already set by then.
     */
    val textInputArea = CopilotEditInputTextArea(
        editSessionController = editSessionController,
        onSubmit = {
            EditUserMessageListener.onUserMessage(
                it,
                editSessionController.session,
                modelPickPanel.selectedModel()
            )
        },
    )
    val workingSetPanel: CopilotEditInputWorkingSetPanel =
        CopilotEditInputWorkingSetPanel(editSessionController)

    /**
     * Both borders use the same 12px padding, so switching focus changes only the outline and the
     * layout does not shift.
     */
    private val focusedBorder: CompoundBorder = BorderFactory.createCompoundBorder(
        BorderFactory.createEmptyBorder(12, 12, 12, 12),
        CopilotInputBorderFocusListener.focusBorder
    )
    private val unfocusedBorder: CompoundBorder = BorderFactory.createCompoundBorder(
        BorderFactory.createEmptyBorder(12, 12, 12, 12),
        CopilotInputBorderFocusListener.unfocusedBorder
    )

    private val sendButtonPanel: SendStopActionButtonPanel = SendStopActionButtonPanel(
        onSend = {
            textInputArea.editInputController.submit()
        },
        onStop = {
            editSessionController.unlockSession()
            editSessionController.stopActiveResponses()
        }
    )
    private val modelPickPanel = ModelPickPanel(
        copilotModelService = copilotModelService,
        scope = ModelScope.EDIT_PANEL
    )
    private val rightPanel: JPanel = JPanel(FlowLayout()).apply {
        isOpaque = false
        add(modelPickPanel, 0)
        add(sendButtonPanel, FlowLayout(10, 5, 5))
    }

    // right: model pick panel & send button
    private val rightBottomPanelConstraints = GridBagConstraints().apply {
        fill = GridBagConstraints.NONE
        anchor = GridBagConstraints.EAST
        weightx = 1.0
        gridwidth = 1
        gridx = 1
        gridy = 0
        ipadx = 9
    }
    private val bottomPanel =
        CopilotChatInputToolBarPanel().apply {
            add(rightPanel, rightBottomPanelConstraints)
            isOpaque = true
            border = Style.Borders.chatInputControlPanelBorder
        }
    private val textAreaWrapper = CopilotEditInputPanelWrapper(textInputArea)
    private val contentPanel = JPanel().apply {
        layout = BoxLayout(this, BoxLayout.Y_AXIS)
        add(textAreaWrapper)
    }
    /**
     * Vertical split: the working set is on top and takes 0.3 of the height. IntelliJ stores the
     * divider position under this key.
     */
    private val splitter = OnePixelSplitter(true, "copilot.edit.input.splitter", 0.3f).apply {
        firstComponent = workingSetPanel
        secondComponent = contentPanel
        // Keeps the divider from shrinking either side below its minimum size. That minimum is set
        // by the working set's item-count handler and is 40px for the text scroll pane.
        honorComponentsMinimumSize = true
    }

    init {
        isOpaque = false

        // The manager's listeners fire for every session, so events for sessions other than this
        // panel's are ignored.
        editSessionController.editSessionManager.addUnlockListener {
            if (editSessionController.session != it) return@addUnlockListener
            // Send is offered only while the input holds some text.
            sendButtonPanel.showSendButton { textInputArea.text.isNotEmpty() }
        }
        editSessionController.editSessionManager.addLockListener {
            if (editSessionController.session != it) return@addLockListener
            sendButtonPanel.showStopButton()
        }

        textInputArea.document.whenTextChanged {
            // While the session is locked, a response is running. Typing must not replace the stop
            // button with send.
            if (!editSessionController.editSessionManager.isUnlocked(editSessionController.session)) return@whenTextChanged
            sendButtonPanel.showSendButton { textInputArea.text.isNotEmpty() }
        }

        textInputArea.addFocusListener(
            CopilotInputBorderFocusListener(this,
                onFocusGained = { this.border = focusedBorder },
                onFocusLost = { this.border = unfocusedBorder }
            )
        )

        // layout
        val mainPanel = JPanel().apply {
            setLayout(BoxLayout(this, BoxLayout.Y_AXIS))
            isOpaque = false
            add(splitter)
            add(bottomPanel)
        }

        add(mainPanel, BorderLayout.CENTER)

        // set initial border based on focus state
        border = isFocusOwner.let { if (it) focusedBorder else unfocusedBorder }
    }

    fun loadModel() {
        modelPickPanel.loadModel()
    }
}
