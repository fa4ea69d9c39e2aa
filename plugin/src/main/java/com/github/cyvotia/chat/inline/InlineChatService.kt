/*
 * Keeps one popup per editor in a map. Opening reuses a live popup; otherwise it builds an
 * InlineChatComponent, hands the popup back to that component so it can refit, and shows it one
 * line below the caret. Closing removes the map entry and cancels the popup.
 */
package com.github.cyvotia.chat.inline

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.ui.awt.RelativePoint
import java.awt.Point

/**
 * Opens and closes the inline chat of an editor, one per editor, just under the caret's line.
 */
object InlineChatService {
    private val popups = HashMap<Editor, JBPopup>()

    fun openInlineChat(editor: Editor) {
        // A popup that is still in the map but already disposed is replaced.
        popups[editor]?.takeIf { !it.isDisposed }?.let { return }
        val component = InlineChatComponent(editor)
        val popup = JBPopupFactory.getInstance()
            .createComponentPopupBuilder(component, component.inputPanel.inputComponent)
            .setRequestFocus(true)
            .setFocusable(true)
            .createPopup()
        component.popup = popup
        popups[editor] = popup
        val caret = editor.offsetToXY(editor.caretModel.offset)
        popup.show(RelativePoint(editor.contentComponent, Point(0, caret.y + editor.lineHeight)))
    }

    fun closeInlineChat(editor: Editor) {
        popups.remove(editor)?.cancel()
    }
}
