package com.github.cyvotia.util

object CopilotStringUtil {
    private val LINE_BREAK = Regex("\r\n|\r|\n")

    fun splitLines(text: String): List<String> = text.split(LINE_BREAK)

    fun leadingWhitespace(line: String): String = line.takeWhile { it.isWhitespace() }

    /**
     * Fits the text after the caret into the proposed rest of the line: the proposal must read as text
     * inserted before the suffix and text inserted after its first `p` characters, i.e.
     * `before + suffix[0, p) + after + suffix[p, end)`. Each pair is (where in the suffix, text to insert there):
     * the first is inserted at the caret (0), the second after the first `p` characters. Null when the
     * proposal does not keep the suffix.
     */
    fun createDiffInlays(editorSuffix: String, completionLine: String): List<Pair<Int?, String>>? {
        for (p in 0..editorSuffix.length) {
            val tail = editorSuffix.substring(p)
            if (!completionLine.endsWith(tail)) continue
            val head = completionLine.dropLast(tail.length)
            val index = head.indexOf(editorSuffix.substring(0, p))
            if (index < 0) continue
            val before = head.substring(0, index)
            val after = head.substring(index + p)
            return listOfNotNull(
                before.takeIf { it.isNotEmpty() }?.let { 0 to it },
                after.takeIf { it.isNotEmpty() }?.let { p to it },
            )
        }
        return null
    }
}
