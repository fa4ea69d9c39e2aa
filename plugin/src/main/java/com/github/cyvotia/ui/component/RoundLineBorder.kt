/*
 * Strokes a plain or rounded rectangle of the given thickness inside the bounds it is given, and
 * reserves that thickness as insets on every side.
 */
package com.github.cyvotia.ui.component

import java.awt.BasicStroke
import java.awt.Color
import java.awt.Component
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.Insets
import java.awt.RenderingHints
import javax.swing.border.Border

/**
 * A line around the component, with rounded corners of the given arc when asked for.
 */
class RoundLineBorder(
    private val color: Color,
    private val thickness: Int,
    private val roundedCorners: Boolean,
    private val arc: Int,
) : Border {
    override fun paintBorder(c: Component, g: Graphics, x: Int, y: Int, width: Int, height: Int) {
        val g2 = g.create() as Graphics2D
        try {
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
            g2.color = color
            // A stroke is centred on its path, so the path is moved in by half the thickness and
            // shrunk by the full thickness to keep the line inside the bounds. For example,
            // thickness 4 on width 100 draws the path from x+2 with width 96, so the line covers x
            // to x+100.
            g2.stroke = BasicStroke(thickness.toFloat())
            val offset = thickness / 2
            val w = width - thickness
            val h = height - thickness
            if (roundedCorners) g2.drawRoundRect(x + offset, y + offset, w, h, arc, arc) else g2.drawRect(x + offset, y + offset, w, h)
        } finally {
            g2.dispose()
        }
    }

    /**
     * Full-thickness insets keep the content off the line.
     */
    override fun getBorderInsets(c: Component) = Insets(thickness, thickness, thickness, thickness)

    /**
     * Not opaque, because rounded corners and antialiased edges leave pixels unpainted.
     */
    override fun isBorderOpaque() = false
}
