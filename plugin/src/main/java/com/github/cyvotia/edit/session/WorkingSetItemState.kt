/*
 * Working-set item states: no change, or pending changes carrying a content string.
 */
package com.github.cyvotia.edit.session

sealed interface WorkingSetItemState {
    data object NoChange : WorkingSetItemState
    data class PendingChanges(val content: String) : WorkingSetItemState
}
