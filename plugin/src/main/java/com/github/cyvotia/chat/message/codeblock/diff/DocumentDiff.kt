package com.github.cyvotia.chat.message.codeblock.diff

/**
 * A document's text before and after a proposed change.
 */
data class DocumentDiff(val original: String, val proposed: String)
