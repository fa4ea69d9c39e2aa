package com.github.cyvotia.chat.message.codeblock

import com.github.cyvotia.CopilotBundle
import com.github.cyvotia.chat.conversation.ConversationService
import com.github.cyvotia.chat.message.ChatMessage
import com.github.cyvotia.platform.utils.observability.GitHubLogger
import com.github.cyvotia.platform.utils.observability.Logger
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindowManager
import org.jetbrains.plugins.terminal.ShellTerminalWidget
import org.jetbrains.plugins.terminal.TerminalToolWindowManager
import javax.swing.Timer

/**
 * Action for inserting code from code blocks into the terminal.
 */
class InsertIntoTerminalAction(
    private val codeBlockIndex: Int,
    private val chatMessage: ChatMessage,
    val codeBlock: CodeBlock,
    private val conversationService: ConversationService?,
    private val log: Logger = GitHubLogger(InsertIntoTerminalAction::class.java)
) : AnAction(
        CopilotBundle.get("copilot.chat.message.code.block.terminal.action.title"),
        CopilotBundle.get("copilot.chat.message.code.block.terminal.action.description"),
        AllIcons.Nodes.Console
    ) {
    /**
     * Runs update checks on the EDT, so they may touch Swing state directly.
     */
    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.EDT

    override fun actionPerformed(e: AnActionEvent) {
        // Without a conversation service the action does nothing, even when the code block has
        // text.
        if (conversationService == null) {
            log.debug("Conversation service is null")
            return
        }

        e.project?.let { project ->
            val text = codeBlock.editorTextField.text
            insertIntoTerminal(project, text)
        }
    }

    /**
     * Insert the specified text into the terminal.
     */
    private fun insertIntoTerminal(project: Project, text: String) {
        val terminalManager = TerminalToolWindowManager.getInstance(project)
        // The tool window is looked up by the fixed id "Terminal"; if it is absent, nothing is
        // inserted.
        val toolWindow = ToolWindowManager.getInstance(project).getToolWindow("Terminal")

        if (toolWindow == null) {
            log.warn("Terminal window not found")
            return
        }

        val workingDirectory = project.basePath ?: ""

        // Show and activate the terminal window, then insert the text
        toolWindow.activate {
            val contentManager = toolWindow.contentManager
            val selectedContent = contentManager.selectedContent

            // Get existing widget or create a new one
            var widget = selectedContent?.let { content ->
                TerminalToolWindowManager.getWidgetByContent(content) as? ShellTerminalWidget
            }

            // A fresh terminal is opened when no shell widget is selected or the selected one is
            // busy. This keeps the text out of a running command's input.
            if (widget == null) {
                widget = createNewTerminal(terminalManager, workingDirectory)
            } else if (widget.hasRunningCommands()) {
                // If current widget has a running command, create a new terminal
                widget = createNewTerminal(terminalManager, workingDirectory)
            }

            // A val copy lets the timer lambda use the non-null widget; a captured var loses the
            // smart cast.
            val finalWidget = widget
            // Wait a bit for the terminal to be ready
            Timer(500) {
                insertTextIntoTerminal(finalWidget, text)
            }.apply {
                // The timer fires once, on the EDT, 500 ms after activation.
                isRepeats = false
                start()
            }
        }
    }

    /**
     * Create a new local shell terminal widget.
     */
    private fun createNewTerminal(
        terminalManager: TerminalToolWindowManager,
        workingDirectory: String
    ): ShellTerminalWidget =
        terminalManager.createLocalShellWidget(
            workingDirectory,
            "Copilot Terminal",
            true,
            true
        )

    /**
     * Insert text into the terminal widget, using bracketed paste mode (ESC[200~...ESC[201~) for non-PowerShell shells.
     */
    private fun insertTextIntoTerminal(widget: ShellTerminalWidget, text: String) {
        try {
            // A missing shell command gives an empty type, which takes the bracketed-paste branch.
            val shellType = widget.shellCommand?.firstOrNull()?.lowercase() ?: ""

            // Trailing backslashes, backticks and pipes are stripped from each line, e.g. "ls -la
            // |" becomes "ls -la " and "make \\" becomes "make ".
            val lines = text.lines().map { it.trimEnd('\\', '`', '|') }

            // This matches only a command containing "powershell", so "pwsh" gets bracketed paste.
            // No newline is appended in either branch, so the text is typed but not run.
            val textToInsert = if (shellType.contains("powershell")) {
                // PowerShell gets the lines joined with CRLF
                lines.joinToString("\r\n")
            } else {
                "\u001B[200~${lines.joinToString("\n")}\u001B[201~"
            }

            // Use ShellTerminalWidget's ttyConnector to send
            widget.ttyConnector?.write(textToInsert)
        } catch (e: Exception) {
            // Failures are only logged; the user sees no message.
            log.error("Failed to insert text into terminal", e)
        }
    }

    companion object {
        private val SUPPORTED_SHELL_LANGUAGES = setOf(
            "sh", "shell", "bash", "zsh", "fish",
            "cmd", "command", "terminal", "console",
            "powershell", "pwsh", "ps1"
        )

        /**
         * Check if the language is supported for terminal execution.
         */
        fun isShellCommand(language: String?): Boolean {
            // Null or blank gives false. The check ignores case and surrounding spaces, so " Bash
            // " is true.
            return language?.takeIf { it.isNotBlank() }
                ?.lowercase()
                ?.let { it.trim() in SUPPORTED_SHELL_LANGUAGES }
                ?: false
        }
    }
}
