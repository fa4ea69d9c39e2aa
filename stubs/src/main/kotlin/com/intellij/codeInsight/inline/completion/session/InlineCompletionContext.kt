// Stand-in for the host IDE's InlineCompletionContext: the inline completion session of an editor, from the request
// until the suggestion is inserted or dropped. Disposing it ends the session.
package com.intellij.codeInsight.inline.completion.session

import com.intellij.openapi.Disposable
import com.intellij.openapi.editor.Editor
import java.util.concurrent.ConcurrentHashMap

class InlineCompletionContext(val editor: Editor) : Disposable {
    override fun dispose() {
        sessions.remove(editor, this)
    }

    companion object {
        private val sessions = ConcurrentHashMap<Editor, InlineCompletionContext>()

        @JvmStatic
        fun getOrNull(editor: Editor): InlineCompletionContext? = sessions[editor]

        /** Starts a new session for the editor; the caller disposes the previous one. */
        internal fun start(editor: Editor): InlineCompletionContext = InlineCompletionContext(editor).also { sessions[editor] = it }
    }
}
