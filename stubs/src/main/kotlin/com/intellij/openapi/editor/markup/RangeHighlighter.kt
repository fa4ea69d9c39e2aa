// Stand-in for the IntelliJ Platform's RangeHighlighter: a highlighter of a markup model from an offset of the
// document (here line highlighters, which mark a line by its start), with an optional gutter icon.
package com.intellij.openapi.editor.markup

class RangeHighlighter internal constructor(val startOffset: Int, private val model: MarkupModel) {
    var gutterIconRenderer: GutterIconRenderer? = null
        set(value) {
            field = value
            model.changed()
        }

    val isValid: Boolean get() = this in model.allHighlighters

    fun dispose() = model.removeHighlighter(this)
}
