// Stand-in for the IntelliJ Platform's HighlighterLayer: the layers of highlighters, lowest first.
package com.intellij.openapi.editor.markup

object HighlighterLayer {
    const val FIRST = 0
    const val LAST = 10_000
}
