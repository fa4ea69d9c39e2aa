/*
 * Checks when the input history refuses to browse, using a history that holds two entries.
 */
package com.github.cyvotia.chat.session

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class InputHistoryTest {
    private val history = InputHistory().apply {
        add("first")
        add("second")
    }

    @Test
    fun `text changed while browsing is not a previous input`() {
        // Starts browsing from an empty input, so the calls below pass text that differs from any
        // entry.
        history.older("")

        assertEquals(InputHistoryResult.NotAPreviousInput, history.older("second, edited"))
        assertEquals(InputHistoryResult.NotAPreviousInput, history.newer("second, edited"))
    }

    @Test
    fun `forward without browsing is not a previous input`() {
        assertEquals(InputHistoryResult.NotAPreviousInput, history.newer(""))
    }
}
