// Stand-in for the host IDE's VerticalLayout: stacks visible children top to bottom with a gap, each as wide as the container.
package com.intellij.ui.components.panels

import java.awt.Component
import java.awt.Container
import java.awt.Dimension
import java.awt.LayoutManager

/**
 * Stacks visible children at preferred height; constraint names are ignored, unlike the platform's
 * layout, which groups children as TOP, CENTER or BOTTOM.
 */
class VerticalLayout(private val gap: Int) : LayoutManager {
    override fun addLayoutComponent(name: String?, comp: Component?) {}
    override fun removeLayoutComponent(comp: Component?) {}

    private fun size(parent: Container, pick: (Component) -> Dimension): Dimension {
        val visible = parent.components.filter { it.isVisible }
        val ins = parent.insets
        return Dimension(
            (visible.maxOfOrNull { pick(it).width } ?: 0) + ins.left + ins.right,
            visible.sumOf { pick(it).height } + gap * maxOf(0, visible.size - 1) + ins.top + ins.bottom,
        )
    }

    override fun preferredLayoutSize(parent: Container) = size(parent) { it.preferredSize }
    override fun minimumLayoutSize(parent: Container) = size(parent) { it.minimumSize }

    override fun layoutContainer(parent: Container) {
        val ins = parent.insets
        var y = ins.top
        for (c in parent.components.filter { it.isVisible }) {
            val h = c.preferredSize.height
            c.setBounds(ins.left, y, parent.width - ins.left - ins.right, h)
            y += h + gap
        }
    }
}
