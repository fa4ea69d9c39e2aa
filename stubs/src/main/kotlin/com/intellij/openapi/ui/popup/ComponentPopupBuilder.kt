// Stand-in for the host IDE's ComponentPopupBuilder: collects the options of a component popup.
package com.intellij.openapi.ui.popup

import java.awt.Dimension
import javax.swing.JComponent

/**
 * Constructed directly here, unlike the IntelliJ Platform, where ComponentPopupBuilder is an
 * interface obtained from JBPopupFactory.
 */
class ComponentPopupBuilder(private val content: JComponent, private val focusComponent: JComponent?) {
    private var requestFocus = false
    private var focusable = false
    private var resizable = false
    private var movable = false
    private var minSize: Dimension? = null

    fun setRequestFocus(value: Boolean) = apply { requestFocus = value }
    fun setFocusable(value: Boolean) = apply { focusable = value }
    fun setResizable(value: Boolean) = apply { resizable = value }
    fun setMovable(value: Boolean) = apply { movable = value }
    fun setMinSize(value: Dimension) = apply { minSize = value }

    fun createPopup(): JBPopup = WindowPopup(content, focusComponent, requestFocus, focusable || requestFocus, resizable, movable, minSize)
}
