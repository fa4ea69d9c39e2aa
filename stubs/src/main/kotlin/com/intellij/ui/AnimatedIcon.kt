// Stand-in for the host IDE's AnimatedIcon: a spinner that repaints the component it is painted on.
package com.intellij.ui

import java.awt.BasicStroke
import java.awt.Component
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.RenderingHints
import javax.swing.Icon
import javax.swing.Timer

open class AnimatedIcon : Icon {
    override fun getIconWidth() = 16
    override fun getIconHeight() = 16

    override fun paintIcon(c: Component?, g: Graphics, x: Int, y: Int) {
        val step = (System.currentTimeMillis() / 125 % 8).toInt()
        val g2 = g.create() as Graphics2D
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
        g2.stroke = BasicStroke(2f)
        // Draws eight gray spokes with a rotating fade, where the host IDE's default spinner shows
        // its step images.
        for (i in 0 until 8) {
            g2.color = JBColor.GRAY.let { java.awt.Color(it.red, it.green, it.blue, 40 + 215 * ((i + 8 - step) % 8) / 8) }
            val a = Math.PI * i / 4
            g2.drawLine(x + 8 + (3 * Math.cos(a)).toInt(), y + 8 + (3 * Math.sin(a)).toInt(), x + 8 + (7 * Math.cos(a)).toInt(), y + 8 + (7 * Math.sin(a)).toInt())
        }
        g2.dispose()
        if (c != null) Timer(125) { c.repaint() }.apply { isRepeats = false; start() }
    }

    class Default : AnimatedIcon()
}
