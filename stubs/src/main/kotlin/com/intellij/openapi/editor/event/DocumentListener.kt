// Stand-in for the IntelliJ Platform's DocumentListener: hears changes of a Document.
package com.intellij.openapi.editor.event

interface DocumentListener {
    fun beforeDocumentChange(event: DocumentEvent) {}
    fun documentChanged(event: DocumentEvent) {}
}
