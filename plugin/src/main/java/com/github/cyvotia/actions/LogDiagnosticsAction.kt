/*
 * An IDE action that requests a diagnostics report from the Copilot agent process, writes it to
 * the log as one entry and opens the IDE log. The steps run in a fixed order: get the service, run
 * the command, read and cast the response, log, then open.
 */
package com.github.cyvotia.actions

import com.github.cyvotia.debug.DiagnosticsCommand
import com.github.cyvotia.debug.DiagnosticsCommandResponse
import com.github.cyvotia.lang.agent.CopilotAgentProcessService
import com.github.cyvotia.platform.utils.observability.GitHubLogger
import com.github.cyvotia.platform.utils.observability.Logger
import com.github.cyvotia.platform.utils.openIdeaLog
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent

class LogDiagnosticsAction(private val log: Logger = GitHubLogger(LogDiagnosticsAction::class.java)) : AnAction() {

    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.EDT

    override fun actionPerformed(e: AnActionEvent) {
        CopilotAgentProcessService.getInstance()
            .let { it.executeCommand(DiagnosticsCommand()) }
            .let {
                // A response of any other type makes this cast throw, and then nothing is logged
                // or opened.
                val report = (it.get() as DiagnosticsCommandResponse).report
                log.info(report)

                // The log is opened only when the event carries a project; the report is logged
                // either way.
                e.project?.openIdeaLog()
            }
    }
}
