package com.github.cyvotia.edit.input

import com.github.cyvotia.edit.session.SessionController
import com.intellij.ui.components.JBTextArea
import java.awt.event.ActionEvent
import java.awt.event.InputEvent
import java.awt.event.KeyEvent
import javax.swing.AbstractAction
import javax.swing.KeyStroke

class EditInputController(
    private val textArea: JBTextArea,
    private val editSessionController: SessionController,
    val onSubmit: (String) -> Unit
) {
    /**
     * Seeded from the session so a draft typed earlier is restored into the field in init below.
     */
    private var lastInput: String? = editSessionController.getSessionInput()

    private val enterAction = object : AbstractAction() {
        override fun actionPerformed(e: ActionEvent) = submit()
    }

    private val tabAction = object : AbstractAction() {
        override fun actionPerformed(e: ActionEvent) = textArea.transferFocus()
    }

    private val shiftTabAction = object : AbstractAction() {
        override fun actionPerformed(e: ActionEvent) = textArea.transferFocusBackward()
    }

    /**
     * Shift+Enter action: inserts a line break at the caret, because plain Enter is bound to
     * submit.
     */
    private val newlineAction = object : AbstractAction() {
        override fun actionPerformed(e: ActionEvent) {
            val previousPosition = textArea.caretPosition
            // Replacing the whole text moves the caret, so it is set again afterwards to one past
            // its old spot; a caret at 5 ends at 6, just after the new newline.
            textArea.text =
                textArea.text.substring(0, textArea.caretPosition) + "\n" + textArea.text.substring(textArea.caretPosition)
            textArea.caretPosition = previousPosition + 1
        }
    }

    init {
        lastInput?.let { textArea.text = it }

        textArea.actionMap.put("enterAction", enterAction)
        textArea.actionMap.put("tabAction", tabAction)
        textArea.actionMap.put("shiftTabAction", shiftTabAction)
        textArea.actionMap.put("newlineAction", newlineAction)

        // Enter submits and Tab/Shift+Tab move focus instead of inserting characters; only
        // Shift+Enter adds a newline.
        textArea.inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "enterAction")
        textArea.inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0), "tabAction")
        textArea.inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, InputEvent.SHIFT_DOWN_MASK), "shiftTabAction")

        textArea.inputMap.put(
            KeyStroke.getKeyStroke(
                KeyEvent.VK_ENTER, InputEvent.SHIFT_DOWN_MASK
            ), "newlineAction"
        )
    }

    fun submit() {
        // Blank text or a locked session makes this a no-op and leaves the typed text in place.
        if (textArea.text.isNotBlank() && editSessionController.isUnlocked(editSessionController.session)) {
            val text = textArea.text.trim()
            // The field and the stored draft are cleared before onSubmit runs, so the callback
            // sees an empty draft; the submitted text is trimmed.
            textArea.text = ""
            updateInput(null)

            onSubmit(text)
        }
    }

    fun stop() {
        editSessionController.stopActiveResponses(false)
    }

    fun updateInput(input: String?) {
        // Only a changed value reaches the session; null means no draft.
        if (input != lastInput) {
            lastInput = input
            editSessionController.updateInput(input)
        }
    }
}
