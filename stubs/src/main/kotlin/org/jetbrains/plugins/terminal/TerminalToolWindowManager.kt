// Stand-in for the bundled Terminal plugin's TerminalToolWindowManager: opens local shells as tabs of the project's
// "Terminal" tool window.
package org.jetbrains.plugins.terminal

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.ui.content.Content
import com.intellij.ui.content.ContentFactory
import java.util.concurrent.ConcurrentHashMap

class TerminalToolWindowManager(private val project: Project) {
    /**
     * In this stub, requestFocus and deferSessionStartUntilUiShown are ignored: the shell starts
     * at once and focus is not requested. The Terminal plugin honors both.
     */
    fun createLocalShellWidget(
        workingDirectory: String?, tabName: String?, requestFocus: Boolean, deferSessionStartUntilUiShown: Boolean,
    ): ShellTerminalWidget {
        val shell = System.getenv("SHELL") ?: "/bin/sh"
        // The widget shows what is typed; bash's line editing would echo it once more.
        val widget = ShellTerminalWidget(workingDirectory, listOf(shell) + (if (shell.endsWith("bash")) listOf("--noediting") else emptyList()) + "-i")
        val content = ContentFactory.getInstance().createContent(widget, tabName ?: "Local", false)
        widgets[content] = widget
        Disposer.register(content) { widgets.remove(content) }
        ToolWindowManager.getInstance(project).getToolWindow(TOOL_WINDOW_ID)?.contentManager?.let {
            it.addContent(content)
            it.setSelectedContent(content)
        }
        widget.start()
        return widget
    }

    companion object {
        const val TOOL_WINDOW_ID = "Terminal"
        private val widgets = ConcurrentHashMap<Content, JBTerminalWidget>()

        @JvmStatic
        fun getInstance(project: Project): TerminalToolWindowManager = project.getService(TerminalToolWindowManager::class.java)

        @JvmStatic
        fun getWidgetByContent(content: Content): JBTerminalWidget? = widgets[content]
    }
}
