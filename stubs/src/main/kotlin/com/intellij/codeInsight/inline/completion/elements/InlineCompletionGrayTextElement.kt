// Stand-in for the host IDE's InlineCompletionGrayTextElement: text to insert, drawn in the default ghost-text gray.
package com.intellij.codeInsight.inline.completion.elements

import com.intellij.codeInsight.inline.completion.InlineCompletionFontUtils

class InlineCompletionGrayTextElement(text: String) : InlineCompletionTextElement(text, InlineCompletionFontUtils::attributes)
