// Stand-in for the host IDE's Notification: a message shown for a few seconds (an important one until clicked) in a balloon at the lower right of
// the active window (written to standard error without a display).
package com.intellij.notification

import com.intellij.openapi.project.Project
import com.intellij.ui.JBColor
import java.awt.BorderLayout
import java.awt.GraphicsEnvironment
import java.awt.KeyboardFocusManager
import java.awt.Point
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.BorderFactory
import javax.swing.JLabel
import javax.swing.JWindow
import javax.swing.SwingUtilities
import javax.swing.Timer

open class Notification(val groupId: String, val title: String, val content: String, val type: NotificationType) {
    private var important = false

    /** An important balloon stays until it is clicked. */
    fun setImportant(important: Boolean): Notification = apply { this.important = important }

    fun notify(project: Project?) {
        if (GraphicsEnvironment.isHeadless()) {
            System.err.println("[$type] $title: $content")
            return
        }
        SwingUtilities.invokeLater {
            val owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().activeWindow
            val balloon = JWindow(owner)
            balloon.contentPane.add(JLabel("<html><b>$title</b><br>$content</html>").apply {
                border = BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(JBColor.GRAY), BorderFactory.createEmptyBorder(8, 12, 8, 12))
            }, BorderLayout.CENTER)
            balloon.pack()
            val at = owner?.let { Point(it.x + it.width - balloon.width - 16, it.y + it.height - balloon.height - 16) }
            if (at != null) balloon.location = at else balloon.setLocationRelativeTo(null)
            balloon.isVisible = true
            if (important) balloon.addMouseListener(object : MouseAdapter() { override fun mouseClicked(e: MouseEvent) = balloon.dispose() })
            else Timer(5000) { balloon.dispose() }.apply { isRepeats = false; start() }
        }
    }
}
