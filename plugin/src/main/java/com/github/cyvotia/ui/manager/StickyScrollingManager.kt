package com.github.cyvotia.ui.manager

import java.awt.event.ComponentAdapter
import java.awt.event.ComponentEvent
import javax.swing.JComponent
import javax.swing.JScrollPane
import javax.swing.SwingUtilities

/**
 * Keeps the scroll pane at the bottom while its content grows, as long as the user has not
 * scrolled away from the bottom.
 */
class StickyScrollingManager(content: JComponent, private val scrollPane: JScrollPane) {
    private var sticky = true

    init {
        val scrollBar = scrollPane.verticalScrollBar
        scrollBar.addAdjustmentListener {
            if (!it.valueIsAdjusting) sticky = scrollBar.value + scrollBar.visibleAmount >= scrollBar.maximum
        }
        content.addComponentListener(object : ComponentAdapter() {
            override fun componentResized(e: ComponentEvent) {
                if (sticky) scrollToBottom()
            }
        })
    }

    fun scrollToBottom() {
        sticky = true
        SwingUtilities.invokeLater {
            val scrollBar = scrollPane.verticalScrollBar
            scrollBar.value = scrollBar.maximum
        }
    }
}
