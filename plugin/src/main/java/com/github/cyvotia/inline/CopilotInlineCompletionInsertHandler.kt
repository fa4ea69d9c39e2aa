/*
 * Once the host has inserted a proposal, this applies the replacement stored in that variant's
 * data, if there is one, as a single write command.
 */
package com.github.cyvotia.inline

import com.intellij.codeInsight.inline.completion.InlineCompletionInsertEnvironment
import com.intellij.codeInsight.inline.completion.InlineCompletionInsertHandler
import com.intellij.codeInsight.inline.completion.elements.InlineCompletionElement
import com.intellij.openapi.command.WriteCommandAction

/**
 * After a proposal is inserted, fixes the indentation of a blank line to the proposal's.
 */
class CopilotInlineCompletionInsertHandler : InlineCompletionInsertHandler {
    override fun afterInsertion(environment: InlineCompletionInsertEnvironment, elements: List<InlineCompletionElement>) {
        // Variants with no stored replacement leave the inserted text unchanged.
        val replace = CopilotInlineCompletionVariantState.getReplaceAfterInsertion(environment.data) ?: return
        val document = environment.editor.document
        // Document edits need a write action, and the command makes the replacement one undoable
        // step.
        WriteCommandAction.runWriteCommandAction(environment.editor.project) {
            document.replaceString(replace.startOffset, replace.endOffset, replace.text)
        }
    }

    companion object {
        /**
         * A single shared instance works because the handler keeps no state.
         */
        val INSTANCE = CopilotInlineCompletionInsertHandler()
    }
}
