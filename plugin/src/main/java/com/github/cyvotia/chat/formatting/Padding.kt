package com.github.cyvotia.chat.formatting

import javax.swing.BorderFactory
import javax.swing.JComponent

/**
 * Puts empty space of the given sizes around the component's content, in place of its border.
 */
fun <T : JComponent> padding(component: T, top: Int, left: Int, bottom: Int, right: Int): T =
    component.apply { border = BorderFactory.createEmptyBorder(top, left, bottom, right) }
