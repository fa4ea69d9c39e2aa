package com.github.cyvotia.chat.renderer.steps.html

import org.jsoup.nodes.Node

/**
 * Tells whether a node of a tag that is allowed only on conditions meets them.
 */
fun interface NodeValidator {
    fun isValid(node: Node): Boolean
}
