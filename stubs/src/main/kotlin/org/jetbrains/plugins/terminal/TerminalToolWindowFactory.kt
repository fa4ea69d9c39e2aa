// Stand-in for the bundled Terminal plugin's tool window: "Terminal"; the first time it is shown it opens a local
// shell in the project folder.
package org.jetbrains.plugins.terminal

import com.intellij.icons.AllIcons
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.openapi.wm.ex.ToolWindowManagerListener

object TerminalToolWindowFactory {
    /** Adds the Terminal tool window to the project. */
    @JvmStatic
    fun register(project: Project) {
        val toolWindow = ToolWindowManager.getInstance(project).registerToolWindow(TerminalToolWindowManager.TOOL_WINDOW_ID, AllIcons.Nodes.Console)
        project.messageBus.connect(project).subscribe(ToolWindowManagerListener.TOPIC, object : ToolWindowManagerListener {
            override fun stateChanged(toolWindowManager: ToolWindowManager) {
                if (toolWindowManager.activeToolWindowId == toolWindow.id && toolWindow.contentManager.contents.isEmpty()) {
                    TerminalToolWindowManager.getInstance(project).createLocalShellWidget(project.basePath, "Local", true, false)
                }
            }
        })
    }
}
