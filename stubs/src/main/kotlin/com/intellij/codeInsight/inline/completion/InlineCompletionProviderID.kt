// Stand-in for the host IDE's InlineCompletionProviderID: names an inline completion provider.
package com.intellij.codeInsight.inline.completion

data class InlineCompletionProviderID(val id: String)
