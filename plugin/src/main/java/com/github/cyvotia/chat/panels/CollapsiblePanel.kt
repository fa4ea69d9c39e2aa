/*
 * A header label with a tree arrow sits above a vertical box of added components. The box starts
 * hidden, and each click on the header toggles it, swaps the arrow and lays the panel out again.
 * Components can be added while the panel is collapsed, and they appear on the next expand.
 */
package com.github.cyvotia.chat.panels

import java.awt.BorderLayout
import java.awt.Cursor
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.BoxLayout
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.UIManager

/**
 * A title that shows or hides the content below it when clicked; starts collapsed.
 */
class CollapsiblePanel(private val title: String) : JPanel(BorderLayout()) {
    private val content = JPanel().apply {
        layout = BoxLayout(this, BoxLayout.Y_AXIS)
        isOpaque = false
        isVisible = false
    }

    private val header = JLabel().apply {
        cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)
        addMouseListener(object : MouseAdapter() {
            override fun mouseClicked(e: MouseEvent) {
                content.isVisible = !content.isVisible
                updateHeader()
                revalidate()
                repaint()
            }
        })
    }

    init {
        isOpaque = false
        updateHeader()
        add(header, BorderLayout.NORTH)
        add(content, BorderLayout.CENTER)
    }

    fun addContent(component: JComponent) {
        content.add(component)
    }

    private fun updateHeader() {
        header.text = title
        // This reads content.isVisible, so it must run after the toggle for the arrow to match the
        // new state.
        header.icon = UIManager.getIcon(if (content.isVisible) "Tree.expandedIcon" else "Tree.collapsedIcon")
    }
}
