package com.github.cyvotia.ui.popup

import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.ui.awt.RelativePoint
import java.awt.Dimension
import java.awt.Point
import javax.swing.JComponent

/**
 * Shows the popup right above the component, as wide as it and as high as its content wants.
 */
fun JBPopup.showAbove(component: JComponent) {
    size = Dimension(component.width, content.preferredSize.height)
    show(RelativePoint(component, Point(0, -size.height)))
}
