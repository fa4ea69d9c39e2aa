// Stand-in for the IntelliJ Platform's Document: editable text that tells its DocumentListeners of each change.
package com.intellij.openapi.editor

import com.intellij.openapi.editor.event.DocumentListener

interface Document {
    val text: String
    val textLength: Int get() = text.length

    /** The line (from 0) of [offset], and the offset where a line starts. */
    fun getLineNumber(offset: Int): Int = text.take(offset).count { it == '\n' }
    fun getLineStartOffset(line: Int): Int = text.split('\n').take(line).sumOf { it.length + 1 }

    fun setText(text: CharSequence)
    fun replaceString(startOffset: Int, endOffset: Int, s: CharSequence) = setText(StringBuilder(text).replace(startOffset, endOffset, s.toString()))
    fun addDocumentListener(listener: DocumentListener)
    fun removeDocumentListener(listener: DocumentListener)

    /** The offset where a line ends, before its line break. */
    fun getLineEndOffset(line: Int): Int = getLineStartOffset(line) + text.split('\n')[line].length
}
