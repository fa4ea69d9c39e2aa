package com.github.cyvotia.chat.renderer.steps.html

import org.jsoup.nodes.DataNode
import org.jsoup.nodes.Document
import org.jsoup.nodes.Element
import org.jsoup.nodes.Node
import org.jsoup.nodes.TextNode
import org.jsoup.parser.Parser

/**
 * Step that escapes html tags that are not allowed.
 */
class EscapeDisallowedTagsTransformerStep : HtmlDocumentTransformerStep() {

    /**
     * "#text" is the node name jsoup gives text nodes, so listing it keeps plain text from being
     * escaped.
     */
    private val allowedTags = listOf("html", "body", "h1", "h2", "h3", "h4", "h5", "h6", "p", "pre", "b", "i", "a", "code", "ul", "ol", "li", "br", "em", "strong", "blockquote", "table", "th", "tr", "thead", "tbody", "td", "#text")
    private val conditionalNodeValidators = mapOf<String, NodeValidator>(
        "img" to ImgValidator
    )

    override fun transform(original: Document): Document {
        val element: Element = original.body()
        escapeNode(element)
        return original
    }

    private fun escapeNode(node: Node) {
        // Children are handled before their parent, so nodes moved up by removeIntermediateNode
        // have already been checked.
        node.childNodes().forEach {
            escapeNode(it)
        }

        // The body of a script or style is data that is written out as it is, entities included: it
        // becomes the text it stands for, so that it shows escaped.
        if (node is DataNode) {
            node.replaceWith(TextNode(Parser.unescapeEntities(node.wholeData, false)))
            return
        }

        // A tag with a validator is kept only if the validator accepts it, and the allow list is
        // not consulted.
        if (conditionalNodeValidators.keys.contains(node.nodeName())) {
            val validator = conditionalNodeValidators[node.nodeName()]!!
            if (!validator.isValid(node)) {
                removeIntermediateNode(node)
            }
        } else if (!allowedTags.contains(node.nodeName())) {
            removeIntermediateNode(node)
        }
    }

    /**
     * Removes an intermediate node from the document.
     * It inserts the opening and closing tags as text nodes around the child nodes,
     * which are moved to the parent.
     * Then it removes the intermediate node.
     */
    private fun removeIntermediateNode(intermediateNode: Node) {
        val parentNode = intermediateNode.parent()!!
        // Insert the opening of the tag as text, move the child nodes and insert the closing tag as text.
        var index = parentNode.childNodes().indexOf(intermediateNode)
        // Example: parent [X] with children a, b becomes [<x>, a, b, </x>, X] before X is removed.
        // index always points at the last node inserted.
        parentNode.childNode(index)
            .before(TextNode("<" + intermediateNode.nodeName() + attributeString(intermediateNode) + ">"))
        for (child in intermediateNode.childNodes()) {
            parentNode.childNode(index).after(child)
            index++
        }
        parentNode.childNode(index).after(TextNode("</" + intermediateNode.nodeName() + ">"))

        // Remove the intermediate node.
        intermediateNode.remove()
    }

    /**
     * Returns the string representation of the attributes of the given node.
     *
     * @param node The node to get the attributes from.
     * @return The string representation of the attributes.
     */
    private fun attributeString(node: Node): String {
        val attributes = node.attributes().asList()
        return attributes.joinToString(
            "",
            transform = { " " + it.key + "=\"" + it.value + "\"" }
        )
    }
}
