// Stand-in for the IntelliJ Platform's EditorFactory: here only the multicaster of the events of all editors.
package com.intellij.openapi.editor

import com.intellij.openapi.editor.event.EditorEventMulticaster

class EditorFactory private constructor() {
    val eventMulticaster = EditorEventMulticaster()

    companion object {
        private val instance = EditorFactory()

        @JvmStatic
        fun getInstance(): EditorFactory = instance
    }
}
