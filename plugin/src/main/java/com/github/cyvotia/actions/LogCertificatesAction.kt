/*
 * An IDE action that asks the Copilot agent process for the CA certificates it uses. It writes
 * their count and list to the log, then opens the IDE log for the current project. The logger is a
 * constructor parameter with a default, so another Logger can be passed in.
 */
package com.github.cyvotia.actions

import com.github.cyvotia.debug.ListCertificatesCommand
import com.github.cyvotia.debug.ListCertificatesCommandResponse
import com.github.cyvotia.lang.agent.CopilotAgentProcessService
import com.github.cyvotia.platform.utils.observability.GitHubLogger
import com.github.cyvotia.platform.utils.observability.Logger
import com.github.cyvotia.platform.utils.openIdeaLog
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent

class LogCertificatesAction(private val log: Logger = GitHubLogger(LogCertificatesAction::class.java)) : AnAction() {

    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.EDT

    override fun actionPerformed(e: AnActionEvent) {
        CopilotAgentProcessService.getInstance()
            .let { it.executeCommand(ListCertificatesCommand()) }
            .let {
                // The command's result is read with get() and cast, and a response of any other
                // type makes the cast throw.
                val certificates = (it.get() as ListCertificatesCommandResponse).certificates
                log.info("Using ${certificates.size} CA Certificates:")
                // All certificates go into a single log entry, one per line; with zero
                // certificates the count line reads 0 and this entry is empty.
                log.info(certificates.joinToString("\n"))

                // Without a project, the entries are still logged but the log is not opened.
                e.project?.openIdeaLog()
            }
    }
}
