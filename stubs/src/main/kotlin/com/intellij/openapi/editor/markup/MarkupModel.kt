// Stand-in for the IntelliJ Platform's MarkupModel: the highlighters of an editor. Here they are line highlighters;
// the editor's gutter (EditorGutter) shows their icons and is told of each change.
package com.intellij.openapi.editor.markup

import com.intellij.openapi.editor.Document
import java.util.concurrent.CopyOnWriteArrayList

class MarkupModel(private val document: Document, internal val changed: () -> Unit) {
    private val highlighters = CopyOnWriteArrayList<RangeHighlighter>()

    val allHighlighters: Array<RangeHighlighter> get() = highlighters.toTypedArray()

    fun addLineHighlighter(line: Int, layer: Int, textAttributes: TextAttributes?): RangeHighlighter =
        RangeHighlighter(document.getLineStartOffset(line), this).also { highlighters += it; changed() }

    fun removeHighlighter(highlighter: RangeHighlighter) {
        if (highlighters.remove(highlighter)) changed()
    }
}
