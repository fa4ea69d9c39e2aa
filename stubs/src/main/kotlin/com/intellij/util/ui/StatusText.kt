// Stand-in for the host IDE's StatusText: the gray text a component shows while it is empty.
package com.intellij.util.ui

import com.intellij.ui.JBColor
import java.awt.Graphics
import javax.swing.JComponent

open class StatusText(private val owner: JComponent) {
    var text: String = ""
        set(value) {
            field = value
            owner.repaint()
        }

    fun paint(g: Graphics, x: Int, y: Int) {
        if (text.isEmpty()) return
        g.color = JBColor.GRAY
        g.font = owner.font
        g.drawString(text, x, y + g.fontMetrics.ascent)
    }
}
