/*
 * Builds the edit-mode input box, with a working-set strip on top and a text area plus toolbar
 * below holding a model picker and a send/stop button. Submitting hands the text, the controller's
 * current session and the picked model to EditUserMessageListener. Lock and unlock events from the
 * shared session manager, filtered to this controller's session, switch the button. Each text edit
 * both refreshes the button and feeds the input controller.
 */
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
import java.awt.FlowLayout
import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import javax.swing.BorderFactory
import javax.swing.BoxLayout
import javax.swing.JPanel
import javax.swing.border.CompoundBorder

class CopilotEditInputPanel(private val editSessionController: EditSessionController,
                             copilotModelService: CopilotModelService
) : JPanel(GridBagLayout()) {
    val textInputArea: CopilotEditInputTextArea
    val workingSetPanel: CopilotEditInputWorkingSetPanel
    private val focusedBorder: CompoundBorder
    private val unfocusedBorder: CompoundBorder
    private val sendButtonPanel: SendStopActionButtonPanel
    private val modelPickPanel: ModelPickPanel
    private val rightPanel: JPanel
    private val rightBottomPanelConstraints: GridBagConstraints

    private val bottomPanel: CopilotChatInputToolBarPanel

    init {
        // The submit lambda reads modelPickPanel only when it runs, which is after init has
        // assigned that field below.
        textInputArea = CopilotEditInputTextArea(
            this.editSessionController,
            onSubmit = { content ->
                EditUserMessageListener.onUserMessage(content, editSessionController.session, modelPickPanel.selectedModel())
            }
        )
        workingSetPanel = CopilotEditInputWorkingSetPanel(
            this.editSessionController
        )

        // Both borders use the same 12-pixel empty padding, so a focus change alters only the
        // inner line and not the layout size.
        focusedBorder = BorderFactory.createCompoundBorder(
            BorderFactory.createEmptyBorder(12, 12, 12, 12),
            CopilotInputBorderFocusListener.focusBorder
        )
        unfocusedBorder = BorderFactory.createCompoundBorder(
            BorderFactory.createEmptyBorder(12, 12, 12, 12),
            CopilotInputBorderFocusListener.unfocusedBorder
        )

        // Send goes through the input controller instead of calling onSubmit directly; stop
        // unlocks the session first and then halts running responses.
        sendButtonPanel = SendStopActionButtonPanel(
            send = {
                textInputArea.editInputController.submit()
            },
            stop = {
                editSessionController.unlockSession()
                editSessionController.stopActiveResponses()
            },
        )
        modelPickPanel = ModelPickPanel(
            copilotModelService,
            null,
            ModelScope.EDIT_PANEL,
        )
        rightPanel = JPanel(FlowLayout()).apply {
            isOpaque = false
            // Index 0 places the model picker before the send button in the flow.
            add(modelPickPanel, 0)
            add(sendButtonPanel, FlowLayout(10, 5, 5))
        }
        // Column 1 with weightx 1.0, an EAST anchor and no fill pushes the picker and button to
        // the right edge of the toolbar; ipadx adds 9 pixels of width.
        rightBottomPanelConstraints = GridBagConstraints(
            1,
            0,
            1,
            1,
            1.0,
            0.0,
            GridBagConstraints.EAST,
            GridBagConstraints.NONE,
            java.awt.Insets(0, 0, 0, 0),
            9,
            0
        )
        bottomPanel = CopilotChatInputToolBarPanel().apply {
            add(rightPanel, rightBottomPanelConstraints)
            isOpaque = true
            border = Style.Borders.ChatInputControlPanelBorder
        }

        this.isOpaque = false

        // The manager is shared, so events for other sessions are ignored; on unlock the send
        // button returns with a check on non-empty text.
        editSessionController.editSessionManager.addUnlockListener { session ->
            if (editSessionController.session != session) {
                return@addUnlockListener
            }
            sendButtonPanel.showSendButton { textInputArea.text.isNotEmpty() }
        }

        // Locking this session swaps in the stop button.
        editSessionController.editSessionManager.addLockListener { session ->
            if (editSessionController.session != session) {
                return@addLockListener
            }
            sendButtonPanel.showStopButton()
        }

        val document = textInputArea.document
        // Every edit re-evaluates the send button and pushes the full current text to the input
        // controller.
        document.whenTextChanged {
            sendButtonPanel.showSendButton { textInputArea.text.isNotEmpty() }
            textInputArea.editInputController.updateInput(textInputArea.text)
        }

        textInputArea.addFocusListener(CopilotInputBorderFocusListener(
            this,
            focus = { border = focusedBorder },
            unFocus = { border = unfocusedBorder }
        ))

        // Row 0 holds the working set and row 1 the text panel; both stretch horizontally and take
        // no extra vertical space.
        val workingSetPanelConstraints = GridBagConstraints(
            0, // gridx
            0, // gridy
            1, // gridwidth
            1, // gridheight
            1.0, // weightx
            0.0, // weighty
            GridBagConstraints.CENTER,
            GridBagConstraints.HORIZONTAL,
            java.awt.Insets(0, 0, 0, 0),
            0, // ipadx
            0, // ipady
        )
        add(workingSetPanel, workingSetPanelConstraints)

        val textInputPanel = JPanel().apply {
            layout = BoxLayout(this, BoxLayout.Y_AXIS)
            // A 1-pixel top line separates the text area from the working set above.
            border = javax.swing.BorderFactory.createMatteBorder(
                1, 0, 0, 0, Style.Colors.InputArea.UnfocusedBorder
            )
            add(textInputArea)
            add(bottomPanel)
        }

        val textInputPanelConstraints = GridBagConstraints(
            0,
            1,
            1,
            1,
            1.0,
            0.0,
            GridBagConstraints.CENTER,
            GridBagConstraints.HORIZONTAL,
            java.awt.Insets(0, 0, 0, 0),
            0,
            0
        )
        add(textInputPanel, textInputPanelConstraints)

        // This sets the starting border before the focus listener has delivered any event.
        this.border = if (isFocusOwner) focusedBorder else unfocusedBorder
    }

    /**
     * The model picker is not loaded during construction and is loaded only through this call.
     */
    fun loadModel() {
        modelPickPanel.loadModel()
    }
}
