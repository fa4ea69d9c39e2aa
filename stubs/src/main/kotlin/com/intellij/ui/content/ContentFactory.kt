// Stand-in for the IntelliJ Platform's ContentFactory: makes tool window tabs.
package com.intellij.ui.content

import javax.swing.JComponent

class ContentFactory private constructor() {
    fun createContent(component: JComponent?, displayName: String?, isLockable: Boolean): Content =
        Content(component, displayName ?: "")

    companion object {
        private val instance = ContentFactory()

        @JvmStatic
        fun getInstance(): ContentFactory = instance
    }
}
