package com.github.cyvotia.chat.formatting

import com.github.cyvotia.chat.formatting.Markdown.MarkdownPartial
import com.github.cyvotia.chat.formatting.Markdown.MarkdownType.CODE_BLOCK
import com.github.cyvotia.chat.formatting.Markdown.MarkdownType.MARKDOWN
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class MarkdownTest {
    @Test
    fun `fenced code blocks are parts of their own between the Markdown around them`() {
        val text = "Intro\n\n```kotlin\nval a = 1\n```\n\n    indented code\n\n```\nopen fence"

        assertEquals(
            listOf(
                MarkdownPartial(MARKDOWN, "Intro\n"),
                MarkdownPartial(CODE_BLOCK, "```kotlin\nval a = 1\n```"),
                MarkdownPartial(MARKDOWN, "\n    indented code\n"),
                MarkdownPartial(CODE_BLOCK, "```\nopen fence"),
            ),
            Markdown.decomposeASTtoPartialOffsets(text),
        )
    }

    @Test
    fun `blank text gives no part`() {
        assertEquals(emptyList<MarkdownPartial>(), Markdown.decomposeASTtoPartialOffsets("\n  \n"))
    }
}
