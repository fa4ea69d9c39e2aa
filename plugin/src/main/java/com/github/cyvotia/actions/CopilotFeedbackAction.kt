/*
 * An IDE action, shown with the web icon, that opens the feedback page in the default browser and
 * does nothing else.
 */
package com.github.cyvotia.actions

import com.github.cyvotia.CopilotIcons
import com.intellij.ide.BrowserUtil
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent

class CopilotFeedbackAction : AnAction(CopilotIcons.Web) {

    companion object {
        internal const val FEEDBACK_URL = "https://aka.ms/copilot-jetbrains-feedback"
    }

    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.EDT

    /**
     * The event is ignored, so the action behaves the same with or without an open project.
     */
    override fun actionPerformed(e: AnActionEvent) {
        BrowserUtil.open(FEEDBACK_URL)
    }
}
