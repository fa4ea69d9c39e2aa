/*
 * A span between two positions, in the language server's line-and-character terms.
 */
package com.github.cyvotia.lang.agent.lsp

data class Range(val start: Position, val end: Position)
