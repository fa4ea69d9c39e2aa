// Stand-in for the bundled Terminal plugin's tool window: "Terminal", opening one local shell in the project folder.
// A host registers it under TerminalToolWindowManager.TOOL_WINDOW_ID.
package org.jetbrains.plugins.terminal

import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowFactory

class TerminalToolWindowFactory : ToolWindowFactory {
    override fun createToolWindowContent(project: Project, toolWindow: ToolWindow) {
        TerminalToolWindowManager.getInstance(project).createLocalShellWidget(project.basePath, "Local", false, true)
    }
}
