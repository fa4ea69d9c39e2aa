// Stand-in for the IntelliJ Platform's ToolWindowManager: the tool windows of a project by id, shown as tabs of
// `component` (the launcher puts it at the side of the frame). Each change of the shown one is told to the
// ToolWindowManagerListeners.
package com.intellij.openapi.wm

import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ex.ToolWindowManagerListener
import java.awt.EventQueue
import java.util.concurrent.ConcurrentHashMap
import javax.swing.Icon
import javax.swing.JTabbedPane

class ToolWindowManager private constructor(val project: Project) {
    private val toolWindows = ConcurrentHashMap<String, ToolWindow>()
    val component = JTabbedPane()

    var activeToolWindowId: String? = null
        private set

    init {
        component.addChangeListener { shown(toolWindows.values.firstOrNull { it.component === component.selectedComponent }) }
    }

    fun getToolWindow(id: String?): ToolWindow? = id?.let { toolWindows[it] }

    fun invokeLater(runnable: Runnable) = EventQueue.invokeLater(runnable)

    /** Stand-in helper for the launcher: adds a tool window as a tab. */
    fun registerToolWindow(id: String, icon: Icon?): ToolWindow = ToolWindow(this, id, icon).also {
        toolWindows[id] = it
        component.addTab(id, icon, it.component)
    }

    /** Selects the tab of [toolWindow] (null: none is active) and tells the ToolWindowManagerListeners. */
    internal fun shown(toolWindow: ToolWindow?) {
        activeToolWindowId = toolWindow?.id
        if (toolWindow != null && component.selectedComponent !== toolWindow.component) component.selectedComponent = toolWindow.component
        else project.messageBus.syncPublisher(ToolWindowManagerListener.TOPIC).stateChanged(this)
    }

    companion object {
        @JvmStatic
        fun getInstance(project: Project): ToolWindowManager = project.getService(ToolWindowManager::class.java)
    }
}
