// Stand-in for the host IDE's ColorPanel: a swatch button that lets the user pick a color and notifies action listeners.
package com.intellij.ui

import java.awt.Color
import java.awt.Dimension
import java.awt.Graphics
import java.awt.event.ActionEvent
import java.awt.event.ActionListener
import javax.swing.JButton
import javax.swing.JColorChooser

class ColorPanel : JButton() {
    private val listeners = mutableListOf<ActionListener>()

    var selectedColor: Color? = null
        set(value) {
            field = value
            repaint()
        }

    init {
        preferredSize = Dimension(56, 15)
        super.addActionListener {
            // Opens Swing's JColorChooser, where the host IDE opens its own color picker;
            // cancelling changes nothing.
            val picked = JColorChooser.showDialog(this, null, selectedColor) ?: return@addActionListener
            selectedColor = picked
            listeners.forEach { l -> l.actionPerformed(ActionEvent(this, ActionEvent.ACTION_PERFORMED, "colorChanged")) }
        }
    }

    override fun addActionListener(l: ActionListener) {
        listeners += l
    }

    override fun paintComponent(g: Graphics) {
        g.color = if (isEnabled) selectedColor ?: background else background
        g.fillRect(0, 0, width, height)
        g.color = JBColor.GRAY
        g.drawRect(0, 0, width - 1, height - 1)
    }
}
