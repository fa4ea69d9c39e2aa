// Stand-in for the host IDE's ActionLink: a borderless button drawn as a link that runs an action when clicked.
package com.intellij.ui.components

import com.intellij.ui.JBColor
import java.awt.Cursor
import java.awt.event.ActionEvent
import javax.swing.JButton

open class ActionLink(text: String, perform: (ActionEvent) -> Unit) : JButton(text) {
    init {
        isBorderPainted = false
        isContentAreaFilled = false
        isFocusPainted = false
        isOpaque = false
        margin = java.awt.Insets(0, 0, 0, 0)
        foreground = JBColor.namedColor("Link.activeForeground", JBColor.BLUE)
        cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)
        addActionListener(perform)
    }
}
