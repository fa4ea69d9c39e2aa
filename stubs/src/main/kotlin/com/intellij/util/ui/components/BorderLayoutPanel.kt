// Stand-in for the host IDE's BorderLayoutPanel: a JPanel with a BorderLayout and chained adders.
package com.intellij.util.ui.components

import java.awt.BorderLayout
import java.awt.Component
import javax.swing.JPanel

open class BorderLayoutPanel : JPanel(BorderLayout()) {
    fun addToCenter(comp: Component): BorderLayoutPanel = apply { add(comp, BorderLayout.CENTER) }
}
