/*
 * Checks createDiffInlays, which returns offset and text pairs to insert around the text after the
 * caret. For ) and a); it gives a at 0 and ; at 1. A proposal lacking that text gives null, and
 * one equal to it gives an empty list.
 */
package com.github.cyvotia.util

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class CopilotStringUtilTest {
    @Test
    fun `a proposal around the text after the caret is inserted before it and after its kept part`() {
        assertEquals(listOf(0 to "a", 1 to ";"), CopilotStringUtil.createDiffInlays(")", "a);"))
        assertEquals(listOf(2 to " {"), CopilotStringUtil.createDiffInlays("x)", "x) {"))
    }

    @Test
    fun `a proposal that drops the text after the caret gives no inlays`() {
        assertNull(CopilotStringUtil.createDiffInlays(")", "foo"))
        assertEquals(emptyList<Pair<Int?, String>>(), CopilotStringUtil.createDiffInlays(")", ")"))
    }
}
