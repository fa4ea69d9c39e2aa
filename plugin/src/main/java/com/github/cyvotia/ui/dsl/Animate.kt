/*
 * Each timer tick recomputes the full preferred size and sets a share of its height.
 */
package com.github.cyvotia.ui.dsl

import com.github.cyvotia.ui.animation.strategy.EaseOut
import java.awt.Dimension
import javax.swing.JComponent
import javax.swing.Timer

/**
 * Unfolds the component's height from nothing to its preferred height over durationMs, eased.
 */
fun <T : JComponent> T.animate(easing: EaseOut, durationMs: Int): T {
    val start = System.currentTimeMillis()
    preferredSize = Dimension(0, 0)
    Timer(easing.frameMillis) { event ->
        val fraction = (System.currentTimeMillis() - start).toDouble() / durationMs
        // Setting null makes the getter compute the natural size again; after the last tick it
        // stays null.
        preferredSize = null
        if (fraction >= 1) {
            (event.source as Timer).stop()
        } else {
            val full = preferredSize
            // At fraction 0.5 the eased share is 1 - 0.125 = 0.875, so a 200-pixel component shows
            // 175 pixels.
            preferredSize = Dimension(full.width, (full.height * easing.value(fraction)).toInt())
        }
        revalidate()
        repaint()
    }.start()
    return this
}
