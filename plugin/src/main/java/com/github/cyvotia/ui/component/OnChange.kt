package com.github.cyvotia.ui.component

import javax.swing.AbstractButton
import javax.swing.JComboBox
import javax.swing.JComponent

/** Calls the listener with the component whenever its selection changes. */
fun <T : JComponent> T.onChange(listener: (T) -> Unit) {
    when (this) {
        is JComboBox<*> -> addActionListener { listener(this) }
        is AbstractButton -> addItemListener { listener(this) }
    }
}
