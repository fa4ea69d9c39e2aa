// Stand-in for the host IDE's InlineCompletionVariant: one proposal, its elements produced on demand, and its data.
package com.intellij.codeInsight.inline.completion.suggestion

import com.intellij.codeInsight.inline.completion.elements.InlineCompletionElement
import com.intellij.openapi.util.UserDataHolderBase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow

/**
 * build gives a variant whose elements flow is cold, so buildElements runs again with the
 * variant's data each time the flow is collected.
 */
interface InlineCompletionVariant {
    val data: UserDataHolderBase
    val elements: Flow<InlineCompletionElement>

    companion object {
        fun build(
            data: UserDataHolderBase = UserDataHolderBase(),
            buildElements: suspend FlowCollector<InlineCompletionElement>.(UserDataHolderBase) -> Unit,
        ): InlineCompletionVariant = object : InlineCompletionVariant {
            override val data = data
            override val elements = flow { buildElements(data) }
        }
    }
}
