// Stand-in for the host IDE's WrapLayout: a FlowLayout whose preferred size wraps rows to the container width.
package com.intellij.util.ui

import java.awt.Container
import java.awt.Dimension
import java.awt.FlowLayout

/**
 * Preferred and minimum sizes wrap visible children into rows that fit the target's own width;
 * while that width is zero, rows never wrap.
 */
open class WrapLayout(align: Int, hgap: Int, vgap: Int) : FlowLayout(align, hgap, vgap) {
    override fun preferredLayoutSize(target: Container) = size(target) { it.preferredSize }

    override fun minimumLayoutSize(target: Container) =
        size(target) { it.minimumSize }.also { it.width -= hgap + 1 }

    private fun size(target: Container, pick: (java.awt.Component) -> Dimension): Dimension {
        val ins = target.insets
        val maxWidth = (if (target.width > 0) target.width else Int.MAX_VALUE) - ins.left - ins.right - hgap * 2
        var width = 0
        var height = 0
        var rowWidth = 0
        var rowHeight = 0
        for (c in target.components.filter { it.isVisible }) {
            val d = pick(c)
            if (rowWidth > 0 && rowWidth + hgap + d.width > maxWidth) {
                width = maxOf(width, rowWidth); height += rowHeight + vgap
                rowWidth = 0; rowHeight = 0
            }
            if (rowWidth > 0) rowWidth += hgap
            rowWidth += d.width
            rowHeight = maxOf(rowHeight, d.height)
        }
        width = maxOf(width, rowWidth); height += rowHeight
        return Dimension(width + ins.left + ins.right + hgap * 2, height + ins.top + ins.bottom + vgap * 2)
    }
}
