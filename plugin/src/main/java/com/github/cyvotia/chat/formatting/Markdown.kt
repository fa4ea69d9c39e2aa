package com.github.cyvotia.chat.formatting

import org.commonmark.node.FencedCodeBlock
import org.commonmark.parser.IncludeSourceSpans
import org.commonmark.parser.Parser

/**
 * Splits a Markdown text into its fenced code blocks and the Markdown between them, so that each
 * part can be shown by a component of its own.
 */
object Markdown {
    enum class MarkdownType {
        MARKDOWN,
        CODE_BLOCK,
    }

    data class MarkdownPartial(val type: MarkdownType, val content: String)

    private val parser = Parser.builder().includeSourceSpans(IncludeSourceSpans.BLOCKS).build()

    /**
     * The parts in text order; blank text between code blocks gives no part. A fence that is not
     * closed yet runs to the end of the text.
     */
    fun decomposeASTtoPartialOffsets(markdown: String): List<MarkdownPartial> {
        val lines = markdown.lines()
        val partials = mutableListOf<MarkdownPartial>()
        var next = 0
        fun addMarkdown(until: Int) {
            val text = lines.subList(next, until).joinToString("\n")
            if (text.isNotBlank()) partials.add(MarkdownPartial(MarkdownType.MARKDOWN, text))
        }
        var block = parser.parse(markdown).firstChild
        while (block != null) {
            val spans = block.sourceSpans
            if (block is FencedCodeBlock && spans.isNotEmpty()) {
                val start = spans.first().lineIndex
                val end = spans.last().lineIndex + 1
                addMarkdown(start)
                partials.add(MarkdownPartial(MarkdownType.CODE_BLOCK, lines.subList(start, end).joinToString("\n")))
                next = end
            }
            block = block.next
        }
        addMarkdown(lines.size)
        return partials
    }
}
