// Stand-in for the host IDE's InlineCompletionTextElement: text to insert, drawn with the given attributes.
package com.intellij.codeInsight.inline.completion.elements

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.markup.TextAttributes

open class InlineCompletionTextElement(override val text: String, val getAttributes: (Editor) -> TextAttributes) : InlineCompletionElement
