// Stand-in for the host IDE's JBPopup: a component (content) shown in a window of its own above other windows; its
// size is the window's, or the one it will get when shown.
package com.intellij.openapi.ui.popup

import com.intellij.ui.awt.RelativePoint
import java.awt.Dimension
import java.awt.Point
import javax.swing.JComponent

interface JBPopup {
    val isVisible: Boolean
    val isDisposed: Boolean
    fun cancel()
    val content: JComponent
    var size: Dimension
    fun show(point: RelativePoint)
    fun setLocation(screenPoint: Point)
    fun addListener(listener: JBPopupListener)

    /** Fits the popup's width and/or height to its content again. */
    fun pack(width: Boolean, height: Boolean)
}
