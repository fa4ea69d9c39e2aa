package com.github.cyvotia.inline

import com.github.cyvotia.lang.agent.commands.InlineCompletionResult
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.UserDataHolderBase

/**
 * What a proposal variant keeps in its data: the completion as the server sent it, and the range to
 * replace after insertion.
 */
object CopilotInlineCompletionVariantState {
    private val RAW_COMPLETION = Key<InlineCompletionResult.InlineCompletion>("copilot.inline.rawCompletion")
    private val REPLACE_AFTER_INSERTION = Key<ReplaceAfterInsertion>("copilot.inline.replaceAfterInsertion")

    fun setRawCompletion(data: UserDataHolderBase, completion: InlineCompletionResult.InlineCompletion) =
        data.putUserData(RAW_COMPLETION, completion)

    fun setReplaceAfterInsertion(data: UserDataHolderBase, value: ReplaceAfterInsertion) =
        data.putUserData(REPLACE_AFTER_INSERTION, value)

    fun getReplaceAfterInsertion(data: UserDataHolderBase): ReplaceAfterInsertion? = data.getUserData(REPLACE_AFTER_INSERTION)
}
