// Stand-in for the IntelliJ Platform's Content: one tab of a tool window.
package com.intellij.ui.content

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import javax.swing.JComponent
import javax.swing.JPanel

class Content internal constructor(component: JComponent?, val tabName: String, val isLockable: Boolean) : Disposable {
    val component: JComponent = component ?: JPanel()
    var preferredFocusableComponent: JComponent? = null

    override fun dispose() {
        (component as? Disposable)?.let { Disposer.dispose(it) }
    }
}
