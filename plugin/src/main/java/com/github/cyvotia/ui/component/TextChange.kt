package com.github.cyvotia.ui.component

import javax.swing.event.DocumentEvent
import javax.swing.event.DocumentListener
import javax.swing.text.JTextComponent

/**
 * Calls the handler with the component after each change of its text.
 */
fun <T : JTextComponent> onTextChange(component: T, handler: (T) -> Unit) {
    component.document.addDocumentListener(object : DocumentListener {
        override fun insertUpdate(e: DocumentEvent) = handler(component)

        override fun removeUpdate(e: DocumentEvent) = handler(component)

        override fun changedUpdate(e: DocumentEvent) = handler(component)
    })
}
