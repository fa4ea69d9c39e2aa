package com.github.cyvotia.inline

import com.github.cyvotia.editor.CopilotEditorManager
import com.github.cyvotia.settings.CopilotApplicationSettings
import com.intellij.codeInsight.inline.completion.InlineCompletionEvent

/**
 * Typing asks for proposals only while completions are enabled in the settings; an explicit call or cycling
 * always does. The editor must be one proposals are made for.
 */
object CopilotInlineCompletionGate {
    fun isEnabled(event: InlineCompletionEvent): Boolean {
        val editor = when (event) {
            is InlineCompletionEvent.DirectCall -> event.editor
            is CopilotInlineCompletionEvent.Cycling -> event.editor
            is InlineCompletionEvent.DocumentChange ->
                event.editor.takeIf { CopilotApplicationSettings.settings().enableCompletions }
            is InlineCompletionEvent.LookupChange ->
                event.editor.takeIf { CopilotApplicationSettings.settings().enableCompletions }
            else -> null
        }
        return editor != null && CopilotEditorManager.getInstance().isAvailable(editor)
    }
}
