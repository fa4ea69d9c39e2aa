package com.github.cyvotia.request

import com.github.cyvotia.util.CopilotStringUtil

/**
 * The caret's line: its number and start offset in the document, and its text before and after the caret.
 */
data class LineInfo(val lineNumber: Int, val lineStartOffset: Int, val linePrefix: String, val lineSuffix: String) {
    val line: String get() = linePrefix + lineSuffix
    val isBlankLine: Boolean get() = line.isBlank()
    val whitespaceBeforeCursor: String get() = CopilotStringUtil.leadingWhitespace(linePrefix)

    companion object {
        fun create(text: String, offset: Int): LineInfo {
            val lineStart = text.lastIndexOf('\n', offset - 1) + 1
            val lineEnd = text.indexOf('\n', offset).let { if (it < 0) text.length else it }
            val lineNumber = text.substring(0, lineStart).count { it == '\n' }
            return LineInfo(lineNumber, lineStart, text.substring(lineStart, offset), text.substring(offset, lineEnd).trimEnd('\r'))
        }
    }
}
