// Stand-in for the host IDE's observable listener helpers: Swing document and caret listeners removed when a parent is disposed.
package com.intellij.openapi.observable.util

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import javax.swing.event.CaretEvent
import javax.swing.event.CaretListener
import javax.swing.event.DocumentEvent
import javax.swing.event.DocumentListener
import javax.swing.text.Document
import javax.swing.text.JTextComponent

/**
 * Both helpers add a Swing listener that passes every event to the lambda; disposing the given
 * parent removes that listener again.
 */
fun Document.whenTextChanged(parentDisposable: Disposable? = null, listener: (DocumentEvent) -> Unit) {
    val l = object : DocumentListener {
        override fun insertUpdate(e: DocumentEvent) = listener(e)
        override fun removeUpdate(e: DocumentEvent) = listener(e)
        override fun changedUpdate(e: DocumentEvent) = listener(e)
    }
    addDocumentListener(l)
    parentDisposable?.let { Disposer.register(it, Disposable { removeDocumentListener(l) }) }
}

fun JTextComponent.whenCaretMoved(parentDisposable: Disposable? = null, listener: (CaretEvent) -> Unit) {
    val l = CaretListener { listener(it) }
    addCaretListener(l)
    parentDisposable?.let { Disposer.register(it, Disposable { removeCaretListener(l) }) }
}
