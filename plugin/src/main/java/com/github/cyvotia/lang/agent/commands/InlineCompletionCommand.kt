package com.github.cyvotia.lang.agent.commands

import com.github.cyvotia.lang.agent.lsp.Position
import com.github.cyvotia.lang.agent.rpc.JsonRpcCommand

/**
 * Asks the language server for completions at a position of a document, sent with its text.
 * Trigger kind 1 (invoked) asks for every variant, 2 (automatic) for the best one.
 */
data class InlineCompletionCommand(
    val textDocument: TextDocument,
    val position: Position,
    val context: Context,
) : JsonRpcCommand<InlineCompletionResult> {
    data class TextDocument(val uri: String, val text: String)

    data class Context(val triggerKind: Int)

    override val commandName: String
        get() = "textDocument/inlineCompletion"
    override val responseType: Class<InlineCompletionResult>
        get() = InlineCompletionResult::class.java
}
