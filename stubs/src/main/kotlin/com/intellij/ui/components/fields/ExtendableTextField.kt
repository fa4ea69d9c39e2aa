// Stand-in for the host IDE's ExtendableTextField: a text field that paints its extensions' icons before or after the text.
package com.intellij.ui.components.fields

import com.intellij.ui.components.JBTextField
import java.awt.Graphics
import java.awt.Insets

open class ExtendableTextField : JBTextField(), ExtendableTextComponent {
    private val extensions = mutableListOf<ExtendableTextComponent.Extension>()

    override fun addExtension(extension: ExtendableTextComponent.Extension) {
        extensions += extension
        revalidate()
        repaint()
    }

    private fun width(before: Boolean) =
        extensions.filter { it.isIconBeforeText() == before }.sumOf { it.getIcon(false).iconWidth + GAP }

    override fun getInsets(): Insets = super.getInsets().let {
        Insets(it.top, it.left + width(true), it.bottom, it.right + width(false))
    }

    override fun paintComponent(g: Graphics) {
        super.paintComponent(g)
        val base = super.getInsets()
        var left = base.left
        var right = width - base.right
        for (ext in extensions) {
            // Icons are always drawn unhovered and take no clicks, unlike the host IDE, which
            // swaps in hover icons and runs an extension's click action.
            val icon = ext.getIcon(false)
            val y = (height - icon.iconHeight) / 2
            if (ext.isIconBeforeText()) {
                icon.paintIcon(this, g, left, y); left += icon.iconWidth + GAP
            } else {
                right -= icon.iconWidth + GAP; icon.paintIcon(this, g, right + GAP, y)
            }
        }
    }

    private companion object {
        const val GAP = 4
    }
}
