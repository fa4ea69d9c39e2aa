// Stand-in for the IntelliJ Platform's CaretListener: hears that the caret of an editor moved.
package com.intellij.openapi.editor.event

interface CaretListener {
    fun caretPositionChanged(event: CaretEvent) {}
}
