package com.github.cyvotia.chat.renderer

import org.commonmark.parser.Parser
import org.commonmark.renderer.html.HtmlRenderer

/**
 * Renders the Markdown of a message as HTML for the message's view.
 */
object ChatMarkdownTransformer {
    private val parser = Parser.builder().build()
    private val renderer = HtmlRenderer.builder().build()

    fun toHtml(markdown: String): String = renderer.render(parser.parse(markdown))
}
