/*
 * Paints a filled circle centred in the bounds it is given, whatever insets it reports.
 */
package com.github.cyvotia.ui.component

import java.awt.Color
import java.awt.Component
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.Insets
import java.awt.RenderingHints
import javax.swing.border.Border

/**
 * Fills a round background of the given diameter behind the component, and leaves the given
 * insets empty.
 */
class RoundEmptyBorder(
    private val color: Color,
    private val diameter: Int,
    private val top: Int,
    private val left: Int,
    private val bottom: Int,
    private val right: Int,
    private val thickness: Int,
) : Border {
    override fun paintBorder(c: Component, g: Graphics, x: Int, y: Int, width: Int, height: Int) {
        // Works on a copy of the Graphics so the hint and color do not leak to the caller; the
        // finally block frees the copy even if painting throws.
        val g2 = g.create() as Graphics2D
        try {
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
            g2.color = color
            // The circle grows by thickness on each side: diameter 16 and thickness 2 give 20
            // pixels, drawn from x + (width - 20) / 2.
            val size = diameter + 2 * thickness
            g2.fillOval(x + (width - size) / 2, y + (height - size) / 2, size, size)
        } finally {
            g2.dispose()
        }
    }

    override fun getBorderInsets(c: Component) = Insets(top, left, bottom, right)

    /**
     * Not opaque, because the oval leaves the corners unpainted.
     */
    override fun isBorderOpaque() = false
}
