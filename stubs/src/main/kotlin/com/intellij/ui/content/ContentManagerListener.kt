// Stand-in for the IntelliJ Platform's ContentManagerListener: hears which tab of a tool window is selected.
package com.intellij.ui.content

interface ContentManagerListener {
    fun selectionChanged(event: ContentManagerEvent) {}
}
