package com.github.cyvotia.ui.component

import javax.swing.JComponent

fun <T : JComponent> T.opaque(isOpaque: Boolean): T = apply { this.isOpaque = isOpaque }

/** Lays the component out again and repaints it. */
fun JComponent.update() {
    revalidate()
    repaint()
}
