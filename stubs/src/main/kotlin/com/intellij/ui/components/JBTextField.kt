// Stand-in for the host IDE's JBTextField: a JTextField that paints a placeholder text while empty.
package com.intellij.ui.components

import com.intellij.util.ui.StatusText
import java.awt.Graphics
import javax.swing.JTextField

open class JBTextField : JTextField() {
    val emptyText = StatusText(this)

    override fun paintComponent(g: Graphics) {
        super.paintComponent(g)
        if (text.isEmpty()) emptyText.paint(g, insets.left, insets.top)
    }
}
