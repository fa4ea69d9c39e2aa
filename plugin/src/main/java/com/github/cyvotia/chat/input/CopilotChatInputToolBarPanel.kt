/*
 * A toolbar strip that lays out its children with GridBagLayout and always reports a height of 40
 * pixels. Its preferred, minimum and maximum sizes keep the width from the layout and replace only
 * the height. Its background is filled as a shape with square top corners and bottom corners cut
 * in by arc pixels along each edge.
 */
package com.github.cyvotia.chat.input

import com.github.cyvotia.style.Style
import java.awt.Dimension
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.GridBagLayout
import java.awt.RenderingHints
import java.awt.geom.Path2D
import javax.swing.JPanel

class CopilotChatInputToolBarPanel(
    private val arc: Double = 2.0,
) : JPanel(GridBagLayout()) {

    // Single source of truth for the toolbar height.
    companion object {
        private const val FIXED_HEIGHT = 40
    }

    init {
        isOpaque = true
        background = Style.Colors.InputArea.ToolBarBackground
        border = Style.Borders.ChatInputControlPanelBorder
    }

    private fun Dimension.withFixedHeight() = Dimension(width, FIXED_HEIGHT)

    override fun getPreferredSize() = super.getPreferredSize().withFixedHeight()
    override fun getMinimumSize()   = super.getMinimumSize().withFixedHeight()
    override fun getMaximumSize()   = super.getMaximumSize().withFixedHeight()

    override fun paintComponent(g: Graphics) {
        // Painting on a copy keeps the hint and colour changes away from the caller's Graphics,
        // and the finally block always releases that copy.
        val g2d = g.create() as Graphics2D
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
        try {
            g2d.color = Style.Colors.InputArea.ToolBarBackground
            val shape = Path2D.Double()
            shape.moveTo(0.0, 0.0)
            shape.lineTo(width.toDouble(), 0.0)
            // The right edge stops arc pixels above the bottom. With a height of 40 and an arc of
            // 2, it stops at y = 38.
            shape.lineTo(width.toDouble(), (height - arc))
            // Draw bottom-right quadrant
            shape.curveTo(width.toDouble(), (height - arc), (width - arc), height.toDouble(), (width - arc), height.toDouble())
            // Draw bottom-left quadrant
            shape.lineTo(arc, height.toDouble())
            // Both control points sit on the segment's endpoints, so the path runs from (arc,
            // height) to (0, height - arc).
            shape.curveTo(arc, height.toDouble(), 0.0, (height - arc), 0.0, (height - arc))
            shape.lineTo(0.0, 0.0)
            shape.closePath()

            // Only the shape is filled and super.paintComponent is not called, so any area outside
            // the path is left unpainted here.
            g2d.fill(shape)
        } finally {
            g2d.dispose()
        }
    }
}
