// Stand-in for the host IDE's JBPopupFactory: creates component popups.
package com.intellij.openapi.ui.popup

import javax.swing.JComponent

class JBPopupFactory private constructor() {
    fun createComponentPopupBuilder(content: JComponent, preferableFocusComponent: JComponent?) =
        ComponentPopupBuilder(content, preferableFocusComponent)

    companion object {
        // Held here, not looked up as an application service as in the platform.
        private val instance = JBPopupFactory()

        @JvmStatic
        fun getInstance(): JBPopupFactory = instance
    }
}
