// Stand-in for the IntelliJ Platform's ContentManager: the tabs of a tool window, shown in a JTabbedPane.
package com.intellij.ui.content

import com.intellij.openapi.util.Disposer
import java.util.concurrent.CopyOnWriteArrayList
import javax.swing.JTabbedPane

class ContentManager {
    private val items = CopyOnWriteArrayList<Content>()
    private val listeners = CopyOnWriteArrayList<ContentManagerListener>()
    val component = JTabbedPane()

    init {
        // Fires on every tab pane change, including adds and removeAll, so the event's content can
        // be null, which the host IDE's event never has.
        component.addChangeListener {
            val event = ContentManagerEvent(selectedContent)
            listeners.forEach { it.selectionChanged(event) }
        }
    }

    val contents: Array<Content> get() = items.toTypedArray()
    val selectedContent: Content? get() = items.firstOrNull { it.component === component.selectedComponent }

    fun addContent(content: Content) {
        items += content
        component.addTab(content.tabName, content.component)
    }

    fun removeAllContents(dispose: Boolean) {
        val removed = items.toList()
        items.clear()
        component.removeAll()
        if (dispose) removed.forEach { Disposer.dispose(it) }
    }

    fun setSelectedContent(content: Content) {
        component.selectedComponent = content.component
    }

    fun addContentManagerListener(listener: ContentManagerListener) {
        listeners += listener
    }
}
