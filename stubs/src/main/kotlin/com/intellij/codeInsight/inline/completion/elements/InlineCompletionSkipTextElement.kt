// Stand-in for the host IDE's InlineCompletionSkipTextElement: text already in the editor that the suggestion steps over.
package com.intellij.codeInsight.inline.completion.elements

class InlineCompletionSkipTextElement(override val text: String) : InlineCompletionElement
