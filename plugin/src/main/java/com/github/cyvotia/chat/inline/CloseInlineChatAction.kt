/*
 * Action that closes the inline chat of the editor it was built with, not of any editor found in
 * the triggering event.
 */
package com.github.cyvotia.chat.inline

import com.github.cyvotia.CopilotBundle
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.editor.Editor

class CloseInlineChatAction(val editor: Editor) : AnAction(
        CopilotBundle.get("copilot.chat.inline.full.title"),
        CopilotBundle.get("copilot.chat.inline.close.action.description"),
        AllIcons.Actions.CloseDarkGrey
) {
    /**
     * Update checks for this action run on the UI thread.
     */
    override fun getActionUpdateThread() = ActionUpdateThread.EDT
    override fun actionPerformed(anActionEvent: AnActionEvent) {
        InlineChatService.closeInlineChat(editor)
    }
}
