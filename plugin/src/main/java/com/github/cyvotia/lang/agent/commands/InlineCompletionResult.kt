package com.github.cyvotia.lang.agent.commands

import com.github.cyvotia.lang.agent.lsp.Range

/**
 * The language server's proposals for a caret: each replaces its range with its text.
 */
data class InlineCompletionResult(val items: List<InlineCompletion>) {
    data class InlineCompletion(val insertText: String, val range: Range)
}
