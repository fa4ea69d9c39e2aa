/*
 * Strips attributes in place from every element the document selects, keeping only href on a and
 * src or alt on img.
 */
package com.github.cyvotia.chat.renderer.steps.html

import org.jsoup.nodes.Document

/**
 * Step that strips non-allowed attributes from HTML elements.
 */
class StripHtmlAttributesTransformerStep : HtmlDocumentTransformerStep() {

    private val allowedAttributes = mapOf(
        "a" to listOf("href"),
        "img" to listOf("src", "alt")
    )

    override fun transform(original: Document): Document {
        val elements = original.select("*")
        for (element in elements) {
            // Tags with no entry, such as p, lose every attribute.
            if (!allowedAttributes.keys.contains(element.nodeName())) {
                element.attributes().removeAll { true }
                continue
            }

            // Keys are gathered into a new list before removal, so attributes aren't changed
            // mid-iteration.
            element.attributes().filter { !allowedAttributes[element.nodeName()]!!.contains(it.key) }.map { it.key }.forEach {
                element.removeAttr(it)
            }
        }

        return original
    }
}
