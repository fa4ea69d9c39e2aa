// Stand-in for the host IDE's JBScrollPane: a JScrollPane without a border and with a usable scroll speed; along an
// axis whose scroll bar is never shown, the view takes the viewport's size, so it is never cut off there.
package com.intellij.ui.components

import java.awt.Component
import java.awt.Container
import java.awt.Point
import javax.swing.BorderFactory
import javax.swing.JScrollPane
import javax.swing.ViewportLayout

open class JBScrollPane(view: Component) : JScrollPane(view) {
    init {
        border = BorderFactory.createEmptyBorder()
        verticalScrollBar.unitIncrement = 16
        viewport.layout = object : ViewportLayout() {
            override fun layoutContainer(parent: Container) {
                super.layoutContainer(parent)
                val view = viewport.view ?: return
                val tracksWidth = horizontalScrollBarPolicy == HORIZONTAL_SCROLLBAR_NEVER
                val tracksHeight = verticalScrollBarPolicy == VERTICAL_SCROLLBAR_NEVER
                if (!tracksWidth && !tracksHeight) return
                val extent = viewport.extentSize
                view.setSize(if (tracksWidth) extent.width else view.width, if (tracksHeight) extent.height else view.height)
                val at = viewport.viewPosition
                viewport.viewPosition = Point(if (tracksWidth) 0 else at.x, if (tracksHeight) 0 else at.y)
            }
        }
    }
}
