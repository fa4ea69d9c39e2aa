package com.github.cyvotia.lang.agent.lsp

/** A place in a document as the language server counts it: zero-based line and character. */
data class Position(val line: Int, val character: Int)
