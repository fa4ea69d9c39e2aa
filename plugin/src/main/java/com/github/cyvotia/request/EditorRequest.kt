package com.github.cyvotia.request

import com.intellij.openapi.Disposable
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.Disposer

/**
 * A completion request for the caret of an editor, made from the document's text at that time. Disposing
 * it drops the request.
 */
class EditorRequest(
    val editor: Editor,
    val type: CompletionType,
    val uri: String,
    val documentText: String,
    val offset: Int,
) {
    val disposable: Disposable = Disposer.newDisposable()
    val lineInfo: LineInfo = LineInfo.create(documentText, offset)
}
