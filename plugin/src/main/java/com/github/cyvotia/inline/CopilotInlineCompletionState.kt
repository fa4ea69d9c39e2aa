package com.github.cyvotia.inline

import com.github.cyvotia.request.EditorRequest
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.Disposer
import java.util.concurrent.ConcurrentHashMap

/**
 * Per editor: the latest completion request and whether all its variants were fetched (cycling).
 */
object CopilotInlineCompletionState {
    private enum class Cycling { Processing, Completed }

    private val lastRequests = ConcurrentHashMap<Editor, EditorRequest>()
    private val cycling = ConcurrentHashMap<Editor, Cycling>()

    /**
     * A new request drops the editor's previous one, and starts without its variants unless it is the cycling
     * request itself.
     */
    fun setLastEditorRequest(editor: Editor, request: EditorRequest) {
        lastRequests.put(editor, request)?.let { Disposer.dispose(it.disposable) }
        cycling.computeIfPresent(editor) { _, state -> state.takeIf { it == Cycling.Processing } }
    }

    /** True when cycling starts now: all variants of the latest request are not fetched yet. */
    fun startCycling(editor: Editor): Boolean =
        cycling.putIfAbsent(editor, Cycling.Processing) == null

    fun isProcessingCycling(editor: Editor): Boolean = cycling[editor] == Cycling.Processing

    fun completeCycling(editor: Editor) {
        cycling[editor] = Cycling.Completed
    }
}
