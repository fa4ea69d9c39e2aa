// Stand-in for the IntelliJ Platform's document implementation: text in memory; setText tells every listener.
package com.intellij.openapi.editor

import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Changes need no write action here, unlike the platform, which asserts one.
 */
class DocumentImpl(text: CharSequence) : Document {
    private val listeners = CopyOnWriteArrayList<DocumentListener>()

    @Volatile
    override var text: String = text.toString()
        private set

    override fun setText(text: CharSequence) {
        val event = DocumentEvent(this)
        listeners.forEach { it.beforeDocumentChange(event) }
        this.text = text.toString()
        listeners.forEach { it.documentChanged(event) }
    }

    override fun addDocumentListener(listener: DocumentListener) {
        listeners += listener
    }

    override fun removeDocumentListener(listener: DocumentListener) {
        listeners -= listener
    }
}
