package com.github.cyvotia.chat.renderer

import com.github.cyvotia.chat.renderer.steps.html.EscapeDisallowedTagsTransformerStep
import com.github.cyvotia.chat.renderer.steps.html.StripHtmlAttributesTransformerStep
import org.commonmark.parser.Parser
import org.commonmark.renderer.html.HtmlRenderer
import org.jsoup.Jsoup

/**
 * Renders the Markdown of a message as HTML for the message's view: tags that are not allowed show
 * as text, and only the allowed attributes stay.
 */
object ChatMarkdownTransformer {
    private val parser = Parser.builder().build()
    private val renderer = HtmlRenderer.builder().build()
    private val steps = listOf(EscapeDisallowedTagsTransformerStep(), StripHtmlAttributesTransformerStep())

    fun toHtml(markdown: String): String {
        val document = Jsoup.parseBodyFragment(renderer.render(parser.parse(markdown)))
        return steps.fold(document) { html, step -> step.transform(html) }.body().html()
    }
}
