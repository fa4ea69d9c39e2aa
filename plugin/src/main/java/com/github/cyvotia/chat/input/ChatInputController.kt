/*
 * Binds the chat text area's arrow, Enter and Tab keys to actions that serve three modes in a
 * fixed priority: the prompt template popup is checked first, then the remote agent popup, and
 * only then the plain editor. Up and Down move through the session's input history once the caret
 * sits at the very start or end of the text, and otherwise move the caret. The draft is cached in
 * lastInput and forwarded to the session controller only when it changes. submit trims the text,
 * clears the draft and hands the text and the ignored skills to onSubmit.
 */
package com.github.cyvotia.chat.input

import com.github.cyvotia.chat.input.agent.NoOpRemoteAgentPopupController
import com.github.cyvotia.chat.input.agent.RemoteAgentListItem
import com.github.cyvotia.chat.session.InputHistoryResult
import com.github.cyvotia.chat.session.SessionController
import com.intellij.ui.components.JBTextArea
import java.awt.event.ActionEvent
import java.awt.event.InputEvent
import java.awt.event.KeyEvent
import javax.swing.AbstractAction
import javax.swing.FocusManager
import javax.swing.KeyStroke

class ChatInputController(
  private val textArea: JBTextArea,
  private val chatSessionController: SessionController,
  private val promptTemplatePopupController: PromptTemplatePopupController,
  private val remoteAgentPopupController: PopupController<RemoteAgentListItem> = NoOpRemoteAgentPopupController,
  private val ignoredSkillsProvider: () -> List<String>,
  val onSubmit: (String, List<String>) -> Unit
) {
  /**
   * Holds the draft last pushed to the session controller. It starts from the session's saved
   * input, which init copies back into the text area.
   */
  private var lastInput: String? = chatSessionController.sessionInput

  private val upAction = object : AbstractAction() {
    override fun actionPerformed(e: ActionEvent) {
      when {
        promptTemplatePopupController.isPopupEnabled -> {
          promptTemplatePopupController.highlightPrevious()
        }
        remoteAgentPopupController.isPopupEnabled -> {
          remoteAgentPopupController.highlightPrevious()
        }
        // History is only consulted when the caret is at offset 0, so a multi-line draft is never
        // replaced while the caret is inside it.
        textArea.caretPosition == 0 -> { // At the first line
          val history = chatSessionController.session.history
          when (val result = history.older(textArea.text)) {
            is InputHistoryResult.Success -> {
              textArea.text = result.input
              textArea.caretPosition = 0 // Reset caret to start after viewing older input
            }
            else -> {
              // When history gives no older entry, Up falls back to the standard Swing caret
              // movement.
              textArea.actionMap["caret-up"].actionPerformed(e)
            }
          }
        }
        else -> {
          // If caret-up did not move the caret, it was on the first line. Jumping to offset 0 lets
          // the next Up reach history. For example, in "ab\ncd" with the caret at 1, Up leaves it
          // at 1, it is set to 0, and a second Up loads older input.
          val previousCaretPosition = textArea.caretPosition
          textArea.actionMap["caret-up"].actionPerformed(e)
          if (previousCaretPosition == textArea.caretPosition) {
            textArea.caretPosition = 0
          }
        }
      }
    }
  }

  private val downAction = object : AbstractAction() {
    override fun actionPerformed(e: ActionEvent) {
      when {
        promptTemplatePopupController.isPopupEnabled -> {
          promptTemplatePopupController.highlightNext()
        }
        remoteAgentPopupController.isPopupEnabled -> {
          remoteAgentPopupController.highlightNext()
        }
        // Mirrors Up: history is only read with the caret at the end of the text.
        textArea.caretPosition == textArea.text.length -> { // At the last line
          val history = chatSessionController.session.history
          when (val result = history.newer(textArea.text)) {
            is InputHistoryResult.Success -> {
              textArea.text = result.input
              textArea.caretPosition = textArea.text.length // Caret is at the end after viewing newer input
            }
            is InputHistoryResult.EndOfHistory -> {
              // Stepping past the newest entry leaves an empty box for fresh input.
              textArea.text = ""
            }

            is InputHistoryResult.NotAPreviousInput -> {
              textArea.actionMap["caret-down"].actionPerformed(e)
            }
          }
        }
        else -> {
          // Moves the caret to the end when it is already on the last line, so the next Down
          // reaches history.
          val previousCaretPosition = textArea.caretPosition
          textArea.actionMap["caret-down"].actionPerformed(e)
          if (previousCaretPosition == textArea.caretPosition) {
            textArea.caretPosition = textArea.text.length
          }
        }
      }
    }
  }

  private val enterAction = object : AbstractAction() {
    override fun actionPerformed(e: ActionEvent) {
      when {
        promptTemplatePopupController.isPopupEnabled -> {
          // Choosing a template replaces the whole text with a slash followed by the template id.
          promptTemplatePopupController.select {
            textArea.text = "/${it.conversationPromptTemplate.id}"
          }
        }
        remoteAgentPopupController.isPopupEnabled -> {
          remoteAgentPopupController.select()
        }
        else -> {
          submit()
        }
      }
    }
  }

  private val tabAction = object : AbstractAction() {
    override fun actionPerformed(e: ActionEvent) {
      when {
        promptTemplatePopupController.isPopupEnabled -> {
          promptTemplatePopupController.select {
            textArea.text = "/${it.conversationPromptTemplate.id}"
          }
        }
        remoteAgentPopupController.isPopupEnabled -> {
          remoteAgentPopupController.select()
        }
        else -> {
          // With no popup open, Tab moves focus forward instead of inserting a tab character.
          FocusManager.getCurrentManager().focusOwner.transferFocus()
        }
      }
    }
  }

  private val shiftTabAction = object : AbstractAction() {
    override fun actionPerformed(e: ActionEvent) {
      FocusManager.getCurrentManager().focusOwner.transferFocusBackward()
    }
  }
  private val newlineAction = object : AbstractAction() {
    override fun actionPerformed(e: ActionEvent) {
      when {
        promptTemplatePopupController.isPopupEnabled -> {
          // Do nothing when the popup is enabled
        }
        remoteAgentPopupController.isPopupEnabled -> {
          // Do nothing when the popup is enabled
        }
        else -> {
          val previousPosition = textArea.caretPosition
          // Inserts the newline at the caret rather than at the end. For example, "abcdef" with
          // the caret at 3 becomes "abc\ndef", and the caret is set to 4, just after the newline.
          textArea.text = textArea.text.substring(0, textArea.caretPosition) + "\n" + textArea.text.substring(textArea.caretPosition)
          textArea.caretPosition = previousPosition + 1
        }
      }
    }
  }

  /**
   * Plain Enter submits and Shift+Enter inserts a newline. Each binding is an actionMap key paired
   * with an inputMap keystroke, so the names must match.
   */
  init {
    lastInput?.let {
      textArea.text = it
    }
    textArea.actionMap.put("upAction", upAction)
    textArea.actionMap.put("downAction", downAction)
    textArea.actionMap.put("enterAction", enterAction)
    textArea.actionMap.put("tabAction", tabAction)
    textArea.actionMap.put("shiftTabAction", shiftTabAction)
    textArea.actionMap.put("newlineAction", newlineAction)
    textArea.inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "upAction")
    textArea.inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "downAction")
    textArea.inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "enterAction")
    textArea.inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0), "tabAction")
    textArea.inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, InputEvent.SHIFT_DOWN_MASK), "shiftTabAction")
    textArea.inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.SHIFT_DOWN_MASK), "newlineAction")
  }

  fun stop() {
    chatSessionController.stopActiveResponses(false)
  }

  /**
   * Blank text is ignored. If the session is not unlocked, the text stays in the box and nothing
   * is sent.
   */
  fun submit() {
    if (textArea.text.isBlank()) {
      return
    }
    if (chatSessionController.isUnlocked(chatSessionController.session)) {
      val input = textArea.text.trim()
      textArea.text = ""
      // Clears the cached and saved draft before onSubmit runs. The ignored skills are read at
      // submit time, not at construction.
      updateInput(null)
      onSubmit(input, ignoredSkillsProvider())
    }
  }

  fun updateInput(input: String?) {
    // Skips the session update when the draft is unchanged; null clears it.
    if (input != lastInput) {
      lastInput = input
      chatSessionController.updateInput(input)
    }
  }
}
