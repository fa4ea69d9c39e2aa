package com.github.cyvotia.editor

import com.github.cyvotia.settings.CopilotApplicationSettings
import com.intellij.codeInsight.inline.completion.InlineCompletionEvent
import com.intellij.codeInsight.inline.completion.InlineCompletionHandler
import com.intellij.lang.LanguageUtil
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.Editor

/**
 * Decides which editors get proposals, and asks for proposals in them.
 */
class CopilotEditorManager {
    /** Proposals are made for editors of a file of an open project, in a language the settings leave on. */
    fun isAvailable(editor: Editor): Boolean =
        editor.file != null && editor.project?.isDisposed == false &&
            LanguageUtil.getFileLanguage(editor.file)?.let { CopilotApplicationSettings.settings().isEnabled(it) } != false

    /** A manual request asks the editor's inline completion for proposals at the caret. */
    fun editorModified(editor: Editor, type: CompletionRequestType) {
        when (type) {
            CompletionRequestType.Manual ->
                InlineCompletionHandler.getInstance(editor)?.invoke(InlineCompletionEvent.DirectCall(editor))
        }
    }

    companion object {
        @JvmStatic
        fun getInstance(): CopilotEditorManager =
            ApplicationManager.getApplication().getService(CopilotEditorManager::class.java)
    }
}
