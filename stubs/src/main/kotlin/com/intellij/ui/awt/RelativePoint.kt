// Stand-in for the host IDE's RelativePoint: a point relative to a component, turned into a screen point.
package com.intellij.ui.awt

import java.awt.Component
import java.awt.Point
import javax.swing.SwingUtilities

class RelativePoint(val component: Component?, private val point: Point) {
    constructor(screenPoint: Point) : this(null, screenPoint)

    val screenPoint: Point
        get() = Point(point).also { if (component != null && component.isShowing) SwingUtilities.convertPointToScreen(it, component) }
}
