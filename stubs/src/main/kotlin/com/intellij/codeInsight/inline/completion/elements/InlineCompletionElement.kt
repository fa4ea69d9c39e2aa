// Stand-in for the host IDE's InlineCompletionElement: a piece of a suggestion.
package com.intellij.codeInsight.inline.completion.elements

interface InlineCompletionElement {
    val text: String
}
