/*
 * An IDE action that brings the welcome tool window into view for the project the action was
 * invoked in.
 */
package com.github.cyvotia.actions

import com.github.cyvotia.CopilotIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.wm.ToolWindowManager

class CopilotWelcomeGuideAction : AnAction(CopilotIcons.CopilotLearn) {

    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.EDT

    override fun actionPerformed(e: AnActionEvent) {
        // Tool windows belong to a project, so with no project in the event the action silently
        // does nothing.
        val project = e.project ?: return
        // If no tool window is registered under this exact title, the lookup yields null and
        // nothing is shown. Passing null to show means no callback runs afterwards.
        ToolWindowManager.getInstance(project).getToolWindow("Welcome to GitHub Copilot")?.show(null)
    }
}
