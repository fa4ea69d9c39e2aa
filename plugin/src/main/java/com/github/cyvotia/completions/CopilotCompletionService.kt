package com.github.cyvotia.completions

import com.github.cyvotia.lang.agent.CopilotAgentProcessService
import com.github.cyvotia.lang.agent.commands.InlineCompletionCommand
import com.github.cyvotia.lang.agent.commands.InlineCompletionResult
import com.github.cyvotia.lang.agent.lsp.Position
import com.github.cyvotia.platform.utils.getUri
import com.github.cyvotia.request.CompletionType
import com.github.cyvotia.request.EditorRequest
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.Disposer
import java.util.concurrent.Flow

/**
 * Asks the language server for the completions of editor requests.
 */
class CopilotCompletionService {
    /**
     * Null when the editor shows no file or the offset is outside its text.
     */
    fun createRequest(editor: Editor, offset: Int, type: CompletionType): EditorRequest? {
        val file = editor.file ?: return null
        val text = editor.document.text
        if (offset !in 0..text.length) return null
        return EditorRequest(editor, type, file.getUri(), text, offset)
    }

    /**
     * Delivers the server's answer to the subscriber, from a pooled thread, unless the request was disposed
     * meanwhile; disposing the request cancels the server's work. While cycling, and for the panel, every
     * variant is asked for.
     */
    fun fetchInlineCompletions(
        request: EditorRequest,
        isProcessingCycling: Boolean,
        subscriber: Flow.Subscriber<InlineCompletionResult>,
    ) {
        val line = request.lineInfo
        val invoked = isProcessingCycling || request.type == CompletionType.OpenCopilot
        val command = InlineCompletionCommand(
            InlineCompletionCommand.TextDocument(request.uri, request.documentText),
            Position(line.lineNumber, line.linePrefix.length),
            InlineCompletionCommand.Context(if (invoked) 1 else 2),
        )
        val promise = CopilotAgentProcessService.getInstance().executeCommand(command)
        subscriber.onSubscribe(object : Flow.Subscription {
            override fun request(n: Long) {}

            override fun cancel() {
                promise.cancel()
            }
        })
        if (!Disposer.tryRegister(request.disposable) { promise.cancel() }) promise.cancel()
        promise.onSuccess { result -> deliver(request) { subscriber.onNext(result); subscriber.onComplete() } }
        promise.onError { error -> deliver(request) { subscriber.onError(error) } }
    }

    private fun deliver(request: EditorRequest, block: () -> Unit) {
        ApplicationManager.getApplication().executeOnPooledThread {
            if (!Disposer.isDisposed(request.disposable)) block()
        }
    }

    companion object {
        @JvmStatic
        fun getInstance(): CopilotCompletionService =
            ApplicationManager.getApplication().getService(CopilotCompletionService::class.java)
    }
}
