/*
 * Connects a text area to an edit session through custom key bindings. Up and Down move the caret
 * as usual, but at the very start or end of the text they step through the session's input history
 * instead. Enter submits, Shift+Enter inserts a line break, and Tab and Shift+Tab move focus. The
 * draft is restored from the session on construction and written back through updateInput, which
 * skips values that have not changed. submit clears both the text area and the stored draft before
 * handing the trimmed text to onSubmit.
 */
package com.github.cyvotia.edit.input

import com.github.cyvotia.chat.session.InputHistoryResult
import com.github.cyvotia.edit.session.SessionController
import com.intellij.ui.components.JBTextArea

import java.awt.event.ActionEvent
import java.awt.event.KeyEvent

import javax.swing.AbstractAction
import javax.swing.KeyStroke

class EditInputController(
    private val textArea: JBTextArea,
    private val editSessionController: SessionController,
    val onSubmit: (String) -> Unit,
) {
    /**
     * Caches the draft last sent to the session controller so updateInput can skip repeats; it is
     * seeded from the session so a reopened view shows the pending text.
     */
    private var lastInput: String? = editSessionController.getSessionInput()

    private val upAction: AbstractAction = object : AbstractAction() {
        override fun actionPerformed(e: ActionEvent) {
            // History is only browsed when the caret is at offset 0, so Up first walks a
            // multi-line draft line by line before replacing it.
            if (textArea.caretPosition == 0) {
                val history = editSessionController.session.history
                val currentText = textArea.text
                // On Success the caret goes back to 0 so the next Up keeps walking back; any other
                // result falls through to the text area's default caret-up action, which init
                // leaves in the action map because it only adds new names.
                when (val previousHistoryResult = history.older(currentText)) {
                    is InputHistoryResult.Success -> {
                        textArea.text = previousHistoryResult.input
                        textArea.caretPosition = 0
                    }
                    else -> textArea.actionMap["caret-up"].actionPerformed(e)
                }
            } else {
                val previousCaretPosition = textArea.caretPosition
                textArea.actionMap["caret-up"].actionPerformed(e)
                // Caret did not move, so it is on the first line: jump to the start
                if (previousCaretPosition == textArea.caretPosition) {
                    // Example: for "ab\ncd" with the caret at 1, caret-up leaves it at 1, so it is
                    // moved to 0 and the next Up reaches history.
                    textArea.caretPosition = 0
                }
            }
        }
    }

    private val downAction: AbstractAction = object : AbstractAction() {
        override fun actionPerformed(e: ActionEvent) {
            // Mirrors upAction: history moves forward only when the caret is at the end of the
            // text.
            if (textArea.caretPosition == textArea.text.length) {
                val history = editSessionController.session.history
                val currentText = textArea.text
                // Success puts the caret at the end so the next Down continues forward;
                // EndOfHistory empties the field; NotAPreviousInput falls back to a normal caret
                // move.
                when (val nextHistoryResult = history.newer(currentText)) {
                    is InputHistoryResult.Success -> {
                        textArea.text = nextHistoryResult.input
                        textArea.caretPosition = textArea.text.length
                    }
                    is InputHistoryResult.EndOfHistory -> textArea.text = ""
                    is InputHistoryResult.NotAPreviousInput -> textArea.actionMap["caret-down"].actionPerformed(e)
                }

            } else {
                val previousCaretPosition = textArea.caretPosition
                textArea.actionMap["caret-down"].actionPerformed(e)
                // Caret did not move, so it is on the last line: jump to the end
                if (previousCaretPosition == textArea.caretPosition) {
                    // Example: for "ab\ncd" with the caret at 4, caret-down cannot move, so the
                    // caret goes to 5 and the next Down reaches history.
                    textArea.caretPosition = textArea.text.length
                }
            }
        }
    }

    private val enterAction: AbstractAction = object : AbstractAction() {
        override fun actionPerformed(e: ActionEvent) {
            // Plain Enter submits instead of inserting a line break; Shift+Enter is bound to
            // newlineAction for that.
            submit()
        }
    }

    private val tabAction: AbstractAction = object : AbstractAction() {
        override fun actionPerformed(e: ActionEvent) {
            textArea.transferFocus()
        }
    }

    private val shiftTabAction: AbstractAction = object : AbstractAction() {
        override fun actionPerformed(e: ActionEvent) {
            textArea.transferFocusBackward()
        }
    }

    private val newlineAction: AbstractAction = object : AbstractAction() {
        override fun actionPerformed(e: ActionEvent) {
            val previousPosition = textArea.caretPosition
            // Replacing the whole text moves the caret, so its position is saved first. Example:
            // "ab" with the caret at 1 becomes "a\nb" with the caret at 2.
            textArea.text = textArea.text.substring(0, textArea.caretPosition) +
                "\n" +
                textArea.text.substring(textArea.caretPosition)
            textArea.caretPosition = previousPosition + 1
        }
    }

    init {

        lastInput?.let { input ->
            textArea.text = input
        }

        // Bind key actions to custom actions
        with(textArea.actionMap) {
            put("upAction", upAction)
            put("downAction", downAction)
            put("enterAction", enterAction)
            put("tabAction", tabAction)
            put("shiftTabAction", shiftTabAction)
            put("newlineAction", newlineAction)
        }

        // These bindings go into the focused input map and replace the default behavior for these
        // keystrokes while the text area has focus.
        with(textArea.inputMap) {
            put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "upAction")
            put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "downAction")
            put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "enterAction")
            put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0), "tabAction")
            put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, KeyEvent.SHIFT_DOWN_MASK), "shiftTabAction")
            put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, KeyEvent.SHIFT_DOWN_MASK), "newlineAction")
        }
    }

    fun submit() {
        // A blank or locked submission returns early and keeps the text, so nothing the user typed
        // is lost.
        if (textArea.text.isBlank() || !editSessionController.isUnlocked(editSessionController.session)) {
            return
        }

        val input = textArea.text.trim()
        textArea.text = ""
        // Clears the stored draft before onSubmit runs, so the session no longer holds the
        // submitted text.
        updateInput(null)

        onSubmit(input)
    }

    fun stop() {
        editSessionController.stopActiveResponses(false)
    }

    fun updateInput(input: String?) {
        // Null equals null, so repeated clears after a submit make no further controller calls.
        if (input == lastInput) {
            return
        }
        lastInput = input

        editSessionController.updateInput(input)
    }
}
