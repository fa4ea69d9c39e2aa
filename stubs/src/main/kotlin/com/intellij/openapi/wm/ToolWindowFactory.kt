// Stand-in for the IntelliJ Platform's ToolWindowFactory: fills a tool window declared in plugin.xml.
package com.intellij.openapi.wm

import com.intellij.openapi.project.Project

interface ToolWindowFactory {
    fun init(toolWindow: ToolWindow) {}
    fun createToolWindowContent(project: Project, toolWindow: ToolWindow)
}
