// Stand-in for the host IDE's InlineCompletionFontUtils: how ghost text is drawn by default (gray).
package com.intellij.codeInsight.inline.completion

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.markup.TextAttributes
import com.intellij.ui.JBColor

object InlineCompletionFontUtils {
    @JvmStatic
    fun attributes(editor: Editor): TextAttributes = TextAttributes(JBColor.GRAY)
}
