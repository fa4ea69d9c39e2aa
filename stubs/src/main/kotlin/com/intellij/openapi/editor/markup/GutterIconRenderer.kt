// Stand-in for the IntelliJ Platform's GutterIconRenderer: the icon a highlighter shows in the editor's gutter, with
// its tooltip and the action a click on it runs.
package com.intellij.openapi.editor.markup

import com.intellij.openapi.actionSystem.AnAction
import javax.swing.Icon

abstract class GutterIconRenderer {
    abstract fun getIcon(): Icon

    open fun getTooltipText(): String? = null

    open fun getClickAction(): AnAction? = null

    abstract override fun equals(other: Any?): Boolean

    abstract override fun hashCode(): Int
}
