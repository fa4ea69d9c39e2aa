/*
 * Packages a stop callback as an IntelliJ action with bundle-provided text, description and a stop
 * icon; invoking the action only calls the callback, leaving cancellation logic to its creator.
 */
package com.github.cyvotia.chat.input

import com.github.cyvotia.CopilotBundle
import com.github.cyvotia.CopilotIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent

/**
 * Action for stopping the current chat response.
 */
class StopAction(private val action: () -> Unit) :
    AnAction(
        CopilotBundle.get("copilot.chat.input.stop.action"),
        CopilotBundle.get("copilot.chat.input.stop.action.description"),
        CopilotIcons.Stop
    ) {

    /**
     * Update checks for this action run on the event dispatch thread.
     */
    override fun getActionUpdateThread() = ActionUpdateThread.EDT

    override fun actionPerformed(e: AnActionEvent) = action()
}
