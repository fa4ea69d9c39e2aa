/*
 * An IDE action, shown with the documentation icon, that opens the Copilot documentation page in
 * the default browser.
 */
package com.github.cyvotia.actions

import com.github.cyvotia.CopilotIcons
import com.intellij.ide.BrowserUtil
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent

class CopilotDocumentationAction : AnAction(CopilotIcons.Documentation) {

    companion object {
        internal const val DOCUMENTATION_URL = "https://docs.github.com/en/copilot"
    }

    /**
     * The action does not override update, so this only tells the platform to call the default
     * update on the event dispatch thread.
     */
    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.EDT

    override fun actionPerformed(e: AnActionEvent) {
        BrowserUtil.open(DOCUMENTATION_URL)
    }
}
