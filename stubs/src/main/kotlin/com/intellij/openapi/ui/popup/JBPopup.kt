// Stand-in for the host IDE's JBPopup: a component shown in a window of its own above other windows.
package com.intellij.openapi.ui.popup

import com.intellij.ui.awt.RelativePoint
import java.awt.Point
import javax.swing.JComponent

interface JBPopup {
    val isVisible: Boolean
    val isDisposed: Boolean
    fun cancel()
    fun showAbove(component: JComponent)
    fun show(point: RelativePoint)
    fun setLocation(screenPoint: Point)
    fun addListener(listener: JBPopupListener)

    /** Fits the popup's width and/or height to its content again. */
    fun pack(width: Boolean, height: Boolean)
}
