package com.github.cyvotia.ui.component

import java.awt.event.HierarchyEvent
import java.beans.PropertyChangeListener
import javax.swing.JComponent
import javax.swing.UIManager

fun <T : JComponent> T.opaque(isOpaque: Boolean): T = apply { this.isOpaque = isOpaque }

/**
 * Hands the look and feel's property changes to the [listener] while the component is displayable, so a component
 * that is discarded is not kept by the look and feel.
 */
fun JComponent.addLookAndFeelListener(listener: PropertyChangeListener) = addHierarchyListener { event ->
    if (event.changeFlags and HierarchyEvent.DISPLAYABILITY_CHANGED.toLong() != 0L) {
        if (isDisplayable) UIManager.addPropertyChangeListener(listener) else UIManager.removePropertyChangeListener(listener)
    }
}

/** Lays the component out again and repaints it. */
fun JComponent.update() {
    revalidate()
    repaint()
}
