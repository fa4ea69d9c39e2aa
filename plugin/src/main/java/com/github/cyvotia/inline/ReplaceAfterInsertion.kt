package com.github.cyvotia.inline

/**
 * Text that replaces a document range once a proposal is inserted.
 */
data class ReplaceAfterInsertion(val startOffset: Int, val endOffset: Int, val text: String)
