// Stand-in for the IntelliJ Platform's ToolWindow: a side panel of the frame with tabs (its ContentManager).
// Showing it selects it among the tool windows and tells ToolWindowManagerListeners.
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

    var isVisible = false
        private set
    var isDisposed = false
        internal set

    fun show() = show(null)

    fun show(runnable: Runnable?) {
        isVisible = true
        manager.shown(this)
        runnable?.run()
    }

    fun activate(runnable: Runnable?) = show(runnable)

    fun hide() {
        isVisible = false
        manager.shown(null)
    }
}
