package com.github.cyvotia.chat.renderer.steps.html

import org.jsoup.nodes.Document

/**
 * One step of turning an answer's HTML into what the chat shows.
 */
abstract class HtmlDocumentTransformerStep {
    abstract fun transform(original: Document): Document
}
