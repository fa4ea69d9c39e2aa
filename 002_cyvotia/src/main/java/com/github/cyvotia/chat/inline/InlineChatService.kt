package com.github.cyvotia.chat.inline

import com.github.cyvotia.ui.popup.showAbove
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.ui.popup.JBPopupFactory

/**
 * Opens and closes the inline chat of an editor, one per editor, over the editor's text.
 */
object InlineChatService {
    private val popups = HashMap<Editor, JBPopup>()

    fun openInlineChat(editor: Editor) {
        popups[editor]?.takeIf { !it.isDisposed }?.let { return }
        val component = InlineChatComponent(editor)
        val popup = JBPopupFactory.getInstance()
            .createComponentPopupBuilder(component, component.inputPanel.inputComponent)
            .setRequestFocus(true)
            .setFocusable(true)
            .createPopup()
        popups[editor] = popup
        popup.showAbove(editor.contentComponent)
    }

    fun closeInlineChat(editor: Editor) {
        popups.remove(editor)?.cancel()
    }
}
