// Stand-in for the IntelliJ Platform's Document: editable text that tells its DocumentListeners of each change.
package com.intellij.openapi.editor

import com.intellij.openapi.editor.event.DocumentListener

interface Document {
    val text: String
    val textLength: Int get() = text.length

    fun setText(text: CharSequence)
    fun replaceString(startOffset: Int, endOffset: Int, s: CharSequence) = setText(StringBuilder(text).replace(startOffset, endOffset, s.toString()))
    fun addDocumentListener(listener: DocumentListener)
    fun removeDocumentListener(listener: DocumentListener)
}
