// Stand-in for the host IDE's component popup: a JWindow owned by the anchor's window; closes on Escape or a click elsewhere.
package com.intellij.openapi.ui.popup

import com.intellij.ui.awt.RelativePoint
import java.awt.AWTEvent
import java.awt.BorderLayout
import java.awt.Dimension
import java.awt.GraphicsEnvironment
import java.awt.Point
import java.awt.Toolkit
import java.awt.Window
import java.awt.event.AWTEventListener
import java.awt.event.KeyEvent
import java.awt.event.MouseEvent
import javax.swing.BorderFactory
import javax.swing.JComponent
import javax.swing.JWindow
import javax.swing.KeyStroke
import javax.swing.SwingUtilities
import javax.swing.border.LineBorder
import com.intellij.ui.JBColor

internal class WindowPopup(
    override val content: JComponent,
    private val focusComponent: JComponent?,
    private val requestFocus: Boolean,
    private val focusable: Boolean,
    private val resizable: Boolean,
    private val movable: Boolean,
    private val minSize: Dimension?,
) : JBPopup {
    private var window: JWindow? = null
    private val listeners = mutableListOf<JBPopupListener>()
    private var shown = false
    private var dragFrom: Point? = null
    private var forcedSize: Dimension? = null
    override var isDisposed = false
        private set

    override val isVisible: Boolean
        get() = shown && !isDisposed

    private val outsideClick = AWTEventListener { e ->
        val w = window ?: return@AWTEventListener
        // Any mouse press outside the popup cancels it, and there is no way to turn this off,
        // unlike the platform builder's setCancelOnClickOutside.
        if (e is MouseEvent && e.id == MouseEvent.MOUSE_PRESSED && SwingUtilities.getWindowAncestor(e.component) != w && e.component != w) cancel()
    }

    private fun open(owner: Window?, location: Point) {
        // Clearing the flag lets a cancelled popup be shown again in a new window, while a
        // platform popup stays disposed once cancelled.
        isDisposed = false
        shown = true
        if (GraphicsEnvironment.isHeadless()) return
        val w = window ?: JWindow(owner).also { w ->
            window = w
            w.focusableWindowState = focusable
            w.contentPane.add(content, BorderLayout.CENTER)
            (w.contentPane as JComponent).border = LineBorder(JBColor.GRAY)
            w.rootPane.registerKeyboardAction({ cancel() }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
            if (movable || resizable) installDrag(w)
        }
        w.pack()
        forcedSize?.let { w.size = it }
        minSize?.let { w.size = Dimension(maxOf(w.width, it.width), maxOf(w.height, it.height)) }
        w.location = location
        w.isVisible = true
        Toolkit.getDefaultToolkit().addAWTEventListener(outsideClick, AWTEvent.MOUSE_EVENT_MASK)
        if (requestFocus) (focusComponent ?: content).requestFocusInWindow()
    }

    /** Dragging the border moves the popup (or resizes it from the lower right corner). */
    private fun installDrag(w: JWindow) {
        val pane = w.contentPane as JComponent
        pane.border = BorderFactory.createCompoundBorder(LineBorder(JBColor.GRAY), BorderFactory.createEmptyBorder(3, 3, 3, 3))
        val adapter = object : java.awt.event.MouseAdapter() {
            override fun mousePressed(e: MouseEvent) { dragFrom = e.locationOnScreen }
            override fun mouseDragged(e: MouseEvent) {
                val from = dragFrom ?: return
                val dx = e.locationOnScreen.x - from.x
                val dy = e.locationOnScreen.y - from.y
                if (resizable && e.x > pane.width - 10 && e.y > pane.height - 10) w.setSize(w.width + dx, w.height + dy)
                else if (movable) w.setLocation(w.x + dx, w.y + dy)
                dragFrom = e.locationOnScreen
            }
        }
        pane.addMouseListener(adapter)
        pane.addMouseMotionListener(adapter)
    }

    override var size: Dimension
        get() = window?.size ?: (forcedSize ?: content.preferredSize).let { Dimension(maxOf(it.width, minSize?.width ?: 0), maxOf(it.height, minSize?.height ?: 0)) }
        set(value) {
            forcedSize = value
            window?.size = value
        }

    override fun show(point: RelativePoint) = open(point.component?.let(SwingUtilities::getWindowAncestor), point.screenPoint)

    override fun setLocation(screenPoint: Point) {
        window?.location = screenPoint
    }

    override fun addListener(listener: JBPopupListener) {
        listeners += listener
    }

    override fun cancel() {
        if (isDisposed) return
        isDisposed = true
        shown = false
        Toolkit.getDefaultToolkit().removeAWTEventListener(outsideClick)
        window?.dispose()
        window = null
        listeners.toList().forEach { it.onClosed(LightweightWindowEvent(this)) }
    }

    override fun pack(width: Boolean, height: Boolean) {
        val w = window ?: return
        val fit = w.preferredSize
        w.setSize(if (width) fit.width else w.width, if (height) fit.height else w.height)
    }
}
