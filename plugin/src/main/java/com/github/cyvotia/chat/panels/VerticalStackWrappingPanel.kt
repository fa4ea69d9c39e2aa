package com.github.cyvotia.chat.panels

import java.awt.Component
import java.awt.Dimension
import java.awt.Rectangle
import javax.swing.BoxLayout
import javax.swing.JPanel
import javax.swing.Scrollable

/**
 * Stacks its components top to bottom at the width of the viewport, so that their text wraps.
 */
class VerticalStackWrappingPanel : JPanel(), Scrollable {
    init {
        layout = BoxLayout(this, BoxLayout.Y_AXIS)
        isOpaque = false
    }

    override fun getPreferredScrollableViewportSize(): Dimension = preferredSize

    override fun getScrollableUnitIncrement(visibleRect: Rectangle, orientation: Int, direction: Int) = 16

    override fun getScrollableBlockIncrement(visibleRect: Rectangle, orientation: Int, direction: Int) = visibleRect.height

    override fun getScrollableTracksViewportWidth() = true

    override fun getScrollableTracksViewportHeight() = false

    /**
     * Removes the component and the one after it (a question and its answer).
     */
    fun removeComponentAndNext(component: Component) {
        val index = components.indexOf(component)
        if (index < 0) return
        if (index + 1 < componentCount) remove(index + 1)
        remove(index)
        revalidate()
        repaint()
    }
}
