package com.github.cyvotia.platform.utils

import com.github.cyvotia.lang.agent.lsp.Position
import com.intellij.openapi.editor.Editor

/**
 * The start and end offsets of what a request about the editor's code is about: the selection, or
 * the caret's line (without its line break) when nothing is selected.
 */
fun Editor.selectionOrCaretLine(): Pair<Int, Int> = runOnEdtAndWait {
    if (selectionModel.hasSelection()) {
        selectionModel.selectionStart to selectionModel.selectionEnd
    } else {
        val line = document.getLineNumber(caretModel.offset)
        document.getLineStartOffset(line) to document.getLineEndOffset(line)
    }
}

/** The offset as the language server counts places: line and character. */
fun Editor.position(offset: Int): Position = document.getLineNumber(offset).let { line ->
    Position(line, offset - document.getLineStartOffset(line))
}
