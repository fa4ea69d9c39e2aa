// Stand-in for the IntelliJ Platform's ToolWindow: a side panel of the frame with tabs (its ContentManager).
// Showing it selects its tab among the tool windows.
package com.intellij.openapi.wm

import com.intellij.openapi.project.Project
import com.intellij.ui.content.ContentManager
import java.awt.BorderLayout
import javax.swing.Icon
import javax.swing.JComponent
import javax.swing.JPanel

class ToolWindow internal constructor(
    private val manager: ToolWindowManager,
    val id: String,
    val icon: Icon?
) {
    val project: Project get() = manager.project
    val contentManager = ContentManager()
    val component: JComponent = JPanel(BorderLayout()).apply { add(contentManager.component) }

    private var hidden = false

    /** Shown: not hidden and the selected tab among the tool windows. */
    val isVisible: Boolean get() = !hidden && manager.component.selectedComponent === component
    var isDisposed = false
        internal set

    fun show() = show(null)

    fun show(runnable: Runnable?) {
        hidden = false
        manager.shown(this)
        runnable?.run()
    }

    fun activate(runnable: Runnable?) = show(runnable)

    fun hide() {
        hidden = true
        manager.shown(null)
    }
}
