// Stand-in for the host IDE's ExtendableHTMLViewFactory: an HTML view factory whose extensions may replace views.
package com.intellij.util.ui

import javax.swing.text.Element
import javax.swing.text.View
import javax.swing.text.html.HTMLEditorKit
import javax.swing.text.html.ParagraphView

class ExtendableHTMLViewFactory(private val extensions: List<Extension>) : HTMLEditorKit.HTMLFactory() {
    fun interface Extension {
        /** A replacement for the default view, or null to keep it. */
        fun invoke(element: Element, view: View): View?
    }

    override fun create(elem: Element): View =
        extensions.fold(super.create(elem)) { view, ext -> ext.invoke(elem, view) ?: view }

    object Extensions {
        /** Paragraphs break long words instead of growing wider than the component. */
        @JvmField
        val WORD_WRAP = Extension { element, view ->
            if (view !is ParagraphView) null else object : ParagraphView(element) {
                override fun calculateMinorAxisRequirements(axis: Int, r: javax.swing.SizeRequirements?) =
                    super.calculateMinorAxisRequirements(axis, r).apply { minimum = 0 }
            }
        }
    }
}
