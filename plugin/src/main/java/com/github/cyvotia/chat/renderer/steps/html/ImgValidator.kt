package com.github.cyvotia.chat.renderer.steps.html

import org.jsoup.nodes.Node

/**
 * An image is shown only when it comes from a web address (http or https); other sources, such as
 * local files or scripts, are not loaded.
 */
object ImgValidator : NodeValidator {
    private val webSource = Regex("^https?://", RegexOption.IGNORE_CASE)

    override fun isValid(node: Node): Boolean = webSource.containsMatchIn(node.attr("src").trim())
}
