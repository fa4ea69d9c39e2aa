package com.github.cyvotia.chat.session

/**
 * The inputs a session has sent, oldest first, and the place the user has browsed back to.
 */
class InputHistory {
    private val inputs = mutableListOf<String>()

    /** The input shown while browsing; inputs.size when not browsing. */
    private var position = 0

    fun add(input: String) {
        inputs.add(input)
        position = inputs.size
    }

    /** The newest input and its index; an empty text and -1 when there is none. */
    fun lastMessage(): Pair<String, Int> = (inputs.lastOrNull() ?: "") to inputs.lastIndex

    /**
     * Steps back from the shown input. Text that is not the input shown while browsing is not a
     * previous input.
     */
    fun older(current: String): InputHistoryResult {
        if (position < inputs.size && inputs[position] != current) return InputHistoryResult.NotAPreviousInput
        if (position == 0) return InputHistoryResult.EndOfHistory
        position--
        return InputHistoryResult.Success(inputs[position])
    }

    /** Steps forward from the shown input; stepping past the newest one ends the browsing. */
    fun newer(current: String): InputHistoryResult {
        if (position == inputs.size || inputs[position] != current) return InputHistoryResult.NotAPreviousInput
        position++
        return if (position == inputs.size) InputHistoryResult.EndOfHistory else InputHistoryResult.Success(inputs[position])
    }
}
