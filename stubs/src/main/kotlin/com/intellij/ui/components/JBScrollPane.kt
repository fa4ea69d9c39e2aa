// Stand-in for the host IDE's JBScrollPane: a JScrollPane without a border and with a usable scroll speed.
package com.intellij.ui.components

import java.awt.Component
import javax.swing.BorderFactory
import javax.swing.JScrollPane

open class JBScrollPane(view: Component) : JScrollPane(view) {
    init {
        border = BorderFactory.createEmptyBorder()
        verticalScrollBar.unitIncrement = 16
    }
}
