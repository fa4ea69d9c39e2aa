/*
 * openCopilot builds a request at the caret and puts a loading panel in the Completions tool
 * window. It then subscribes to the completion stream. show draws each result batch on the EDT,
 * and each accept button writes its proposal into the editor inside a write command.
 */
package com.github.cyvotia.toolWindow

import com.github.cyvotia.completions.CopilotCompletionService
import com.github.cyvotia.lang.agent.commands.InlineCompletionResult
import com.github.cyvotia.platform.utils.runOnEdt
import com.github.cyvotia.request.CompletionType
import com.github.cyvotia.request.EditorRequest
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.ui.content.ContentFactory
import java.util.concurrent.Flow
import javax.swing.BoxLayout
import javax.swing.JButton
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JScrollPane
import javax.swing.JTextArea

/**
 * Lists every proposal for the caret of an editor in the completions tool window; a proposal's button
 * puts it into the editor.
 */
class OpenCopilotToolWindowManager {
    fun openCopilot(editor: Editor, focus: Boolean) {
        // Returns quietly when there is no project, no registered tool window or no request from
        // the service, and leaves the window as it was.
        val project = editor.project ?: return
        val toolWindow = ToolWindowManager.getInstance(project).getToolWindow(TOOL_WINDOW_ID) ?: return
        val service = CopilotCompletionService.getInstance()
        val request = service.createRequest(editor, editor.caretModel.offset, CompletionType.OpenCopilot) ?: return
        val panel = JPanel().apply { layout = BoxLayout(this, BoxLayout.Y_AXIS) }
        panel.add(JLabel("Loading completions…"))
        // Old content is removed and disposed first, so only the panel for the latest editor
        // remains.
        toolWindow.contentManager.removeAllContents(true)
        toolWindow.contentManager.addContent(ContentFactory.getInstance().createContent(JScrollPane(panel), editor.file?.name, false))
        if (focus) toolWindow.activate(null) else toolWindow.show()

        service.fetchInlineCompletions(request, false, object : Flow.Subscriber<InlineCompletionResult> {
            // Asks for unbounded items, so every batch the service emits is delivered without
            // further requests.
            override fun onSubscribe(subscription: Flow.Subscription) = subscription.request(Long.MAX_VALUE)

            // Swing may only be touched on the EDT; each batch replaces what the panel shows and
            // is not added to it.
            override fun onNext(item: InlineCompletionResult) = runOnEdt { show(panel, request, item.items) }

            // An error shows the same text as an empty result, No completions found.
            override fun onError(throwable: Throwable) = runOnEdt { show(panel, request, emptyList()) }

            override fun onComplete() {}
        })
    }

    private fun show(panel: JPanel, request: EditorRequest, items: List<InlineCompletionResult.InlineCompletion>) {
        // Clearing first drops the loading label or the previous batch.
        panel.removeAll()
        if (items.isEmpty()) panel.add(JLabel("No completions found"))
        items.forEachIndexed { index, item ->
            panel.add(JLabel("Suggestion ${index + 1}"))
            panel.add(JTextArea(item.insertText).apply { isEditable = false })
            panel.add(JButton("Accept suggestion ${index + 1}").apply { addActionListener { accept(request, item) } })
        }
        // The panel is already showing, so it must be laid out again and repainted after its
        // children change.
        panel.revalidate()
        panel.repaint()
    }

    /** The proposal replaces its whole range on the caret's line, from its start to its end. */
    private fun accept(request: EditorRequest, item: InlineCompletionResult.InlineCompletion) {
        // Range characters are relative to the line and are added to the line's start offset. For
        // example, lineStartOffset 120 with range 4..9 replaces document offsets 124 to 129.
        val start = request.lineInfo.lineStartOffset + item.range.start.character
        val end = request.lineInfo.lineStartOffset + item.range.end.character
        val document = request.editor.document
        // Document edits need a write action; a command also makes the edit one undoable step.
        WriteCommandAction.runWriteCommandAction(request.editor.project) {
            document.replaceString(start, end, item.insertText)
        }
    }

    companion object {
        /**
         * Must match the id the tool window is registered under, or openCopilot finds no window
         * and returns.
         */
        const val TOOL_WINDOW_ID = "Completions"

        @JvmStatic
        fun getInstance(): OpenCopilotToolWindowManager =
            ApplicationManager.getApplication().getService(OpenCopilotToolWindowManager::class.java)
    }
}
