// Stand-in for the IntelliJ Platform's EditorEventMulticaster: tells its listeners of the caret moves of every editor.
package com.intellij.openapi.editor.event

import java.util.concurrent.CopyOnWriteArrayList

class EditorEventMulticaster internal constructor() {
    private val caretListeners = CopyOnWriteArrayList<CaretListener>()

    fun addCaretListener(listener: CaretListener) {
        caretListeners += listener
    }

    internal fun caretPositionChanged(event: CaretEvent) = caretListeners.forEach { it.caretPositionChanged(event) }
}
