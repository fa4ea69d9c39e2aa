/*
 * The outcome of browsing input history: an input to show, the end, or a mismatch.
 */
package com.github.cyvotia.chat.session

sealed class InputHistoryResult {
    data class Success(val input: String) : InputHistoryResult()

    data object EndOfHistory : InputHistoryResult()

    data object NotAPreviousInput : InputHistoryResult()
}
