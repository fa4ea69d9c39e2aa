/*
 * Builds the chat input as a three-row grid: the text area, a strip of explicit file references
 * shown only when it holds any, and a toolbar with the add-reference button, the model picker and
 * a send/stop button. Submitting text passes the content, the session's confirmation, the ignored
 * skills and the selected model to UserMessageListener. Lock and unlock events from the shared
 * session manager are filtered to this panel's session and switch the button between stop and
 * send. Text edits store the draft and refresh the send button only while unlocked. Reference
 * changes run through invokeLater, so the strip is changed on the UI thread.
 */
package com.github.cyvotia.chat.input

import com.github.cyvotia.chat.agent.RemoteAgentService
import com.github.cyvotia.chat.models.CopilotModelService
import com.github.cyvotia.chat.references.ReferenceComponent
import com.github.cyvotia.chat.session.ChatSession
import com.github.cyvotia.chat.session.ChatSessionController
import com.github.cyvotia.chat.session.persistence.ChatSessionPersistenceService
import com.github.cyvotia.style.Style
import com.github.cyvotia.ui.component.actionButton
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.observable.util.whenTextChanged
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.ui.WrapLayout
import java.awt.FlowLayout
import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import javax.swing.BorderFactory
import javax.swing.JPanel

/**
 * The chat input panel. It shows the input text area, the explicit references and the control buttons.
 */
class CopilotChatInputPanel(
    private val chatSessionController: ChatSessionController,
    private val persistenceService: ChatSessionPersistenceService,
    remoteAgentService: RemoteAgentService,
    copilotModelService: CopilotModelService
) : JPanel(GridBagLayout()) {
    /**
     * This callback runs only when a message is submitted, after construction, so it can read
     * modelPickPanel even though that field is declared further down; the confirmation is fetched
     * again at each submit.
     */
    private val textInputArea = CopilotChatInputTextArea(chatSessionController, remoteAgentService) { content, ignoredSkills ->
        UserMessageListener.onUserMessage(
            content,
            chatSessionController.session,
            null,
            chatSessionController.session.takeConfirmation(),
            ignoredSkills,
            modelPickPanel.selectedModel()
        )
    }
    /**
     * The 12px empty inset sits outside the focus border, so swapping between the focused and
     * unfocused borders keeps the same outer spacing.
     */
    private val focusedBorder = BorderFactory.createCompoundBorder(
            BorderFactory.createEmptyBorder(12, 12, 12, 12),
            CopilotInputBorderFocusListener.focusBorder
    )
    private val unfocusedBorder = BorderFactory.createCompoundBorder(
            BorderFactory.createEmptyBorder(12, 12, 12, 12),
            CopilotInputBorderFocusListener.unfocusedBorder
    )

    /**
     * The first lambda submits through the input controller. The second unlocks the session first
     * and then stops the active responses.
     */
    private val buttonPanel = SendStopActionButtonPanel(
            { textInputArea.chatInputController.submit() },
        {
            chatSessionController.unlockSession()
            chatSessionController.stopActiveResponses()
        }
    )
    private val leftPanel = JPanel().apply {
        isOpaque = false
        add(actionButton(AddReferenceAction(this@CopilotChatInputPanel, chatSessionController)))
    }
    private val modelPickPanel = ModelPickPanel(copilotModelService, persistenceService, ModelScope.CHAT_PANEL)

    /**
     * Index 0 places the model picker before the send/stop button in the flow.
     */
    private val rightPanel = JPanel(FlowLayout()).apply {
        isOpaque = false
        add(modelPickPanel, 0)
        add(buttonPanel, FlowLayout(10, 5, 5))
    }
    /**
     * This cell and the right one both have weightx 1.0, so spare width splits evenly and each
     * anchor pushes its panel to the outer edge of its half.
     */
    private val leftBottomPanelConstraints = GridBagConstraints().apply {
        fill = GridBagConstraints.NONE
        anchor = GridBagConstraints.WEST // left anchor
        weightx = 1.0
        gridwidth = 1
        gridx = 0 // 0,0 coordinate
        gridy = 0
        ipadx = 1
    }
    private val rightBottomPanelConstraints = GridBagConstraints().apply {
        fill = GridBagConstraints.NONE
        anchor = GridBagConstraints.EAST // right anchor
        weightx = 1.0
        gridwidth = 1
        gridx = 1 // 1,0 coordinate
        gridy = 0
        ipadx = 9
    }

    private val bottomPanel = CopilotChatInputToolBarPanel().apply {
        add(leftPanel, leftBottomPanelConstraints)
        add(rightPanel, rightBottomPanelConstraints)
        isOpaque = true
        border = Style.Borders.ChatInputControlPanelBorder
    }
    private val referencesPanel =
        JPanel(WrapLayout(0, 4, 4)).apply {
           border = Style.Borders.ReferencesPanelBorder
        }


    init {
        isOpaque = false
        // The references strip starts disabled and hidden; addExplicitReference is what first
        // shows it.
        referencesPanel.isEnabled = false
        referencesPanel.isVisible = false

        chatSessionController.chatSessionManager.addUnlockListener { session: ChatSession ->
            // Ignore events not from the session we care about
            if (chatSessionController.session != session) {
                return@addUnlockListener
            }
            // The emptiness check is passed as a lambda, so it reads the text whenever the button
            // evaluates it rather than once here.
            buttonPanel.showSendButton {
                textInputArea.text.isNotEmpty()
            }
        }
        chatSessionController.chatSessionManager.addLockListener { session: ChatSession ->
            if (chatSessionController.session != session) {
                return@addLockListener
            }
            buttonPanel.showStopButton()
        }
        textInputArea.document.whenTextChanged {
            // The draft is stored with the session, so it is back in the input after a restart.
            textInputArea.chatInputController.updateInput(textInputArea.text)
            // While the session is locked the stop button has to stay, so typing refreshes the
            // send button only when the session is unlocked.
            if (chatSessionController.chatSessionManager.isUnlocked(chatSessionController.session)) {
                buttonPanel.showSendButton {
                    textInputArea.text.isNotEmpty()
                }
            }
        }

        textInputArea.addFocusListener(CopilotInputBorderFocusListener(
            this,
            focus = { border = focusedBorder },
            unFocus = { border = unfocusedBorder }
        ))

        // Rows 0, 1 and 2 hold the text area, the references strip and the toolbar; each row fills
        // horizontally so all three share the panel width.
        add(CopilotChatInputPanelWrapper(textInputArea), GridBagConstraints().apply {
            fill = GridBagConstraints.HORIZONTAL
            anchor = GridBagConstraints.CENTER
            weightx = 1.0
            gridx = 0
            gridy = 0
        })
        add(referencesPanel, GridBagConstraints().apply {
            gridx = 0
            gridy = 1
            fill = GridBagConstraints.HORIZONTAL

        })
        add(bottomPanel, GridBagConstraints().apply {
            gridx = 0
            gridy = 2
            fill = GridBagConstraints.HORIZONTAL
        })
        // initial border state from the current focus
        when {
            // This checks focus on the panel itself; later changes come from the focus listener on
            // the text area.
            this.isFocusOwner -> border = focusedBorder
            else -> border = unfocusedBorder
        }
    }

    fun getTextInputArea(): CopilotChatInputTextArea {
        return textInputArea
    }

    fun addExplicitReference(project: Project, virtualFile: VirtualFile) {
        // The work is queued on the UI thread, so callers on any thread may add. Each call adds a
        // new component, even for a file that is already shown.
        ApplicationManager.getApplication().invokeLater {
            referencesPanel.add(ReferenceComponent(virtualFile, project))
            referencesPanel.isEnabled = true
            referencesPanel.isVisible = referencesPanel.isEnabled

            referencesPanel.revalidate()
            referencesPanel.repaint()
        }
    }

    fun removeExplicitReference(referenceComponent: ReferenceComponent) {
        ApplicationManager.getApplication().invokeLater {
            referencesPanel.remove(referenceComponent)
            // Visibility follows whether any components remain; for example, removing the only
            // reference leaves zero components, so the strip is disabled and hidden.
            referencesPanel.isEnabled = referencesPanel.components.isNotEmpty()
            referencesPanel.isVisible = referencesPanel.isEnabled

            referencesPanel.revalidate()
            referencesPanel.repaint()
        }
    }

    fun removeAllReferences() {
        // Queued calls run in order, so a clear queued after an add runs after it and leaves the
        // strip empty.
        ApplicationManager.getApplication().invokeLater {
            referencesPanel.removeAll()
            referencesPanel.isEnabled = false
            referencesPanel.isVisible = false

            referencesPanel.revalidate()
            referencesPanel.repaint()
        }
    }
    fun loadModel() { // reload models
        // Only the model picker reloads; the input text and the references are left as they are.
        modelPickPanel.loadModel()
    }

}
