// Stand-in for the IntelliJ Platform's SelectionModel: the selected text of an editor, as offsets of its document.
package com.intellij.openapi.editor

interface SelectionModel {
    val selectionStart: Int
    val selectionEnd: Int

    fun hasSelection(): Boolean = selectionStart != selectionEnd
}
