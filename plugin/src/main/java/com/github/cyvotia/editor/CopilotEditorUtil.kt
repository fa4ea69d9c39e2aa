package com.github.cyvotia.editor

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.FileEditorManager

object CopilotEditorUtil {
    /** Whether the editor is the selected text editor of its project. */
    @JvmStatic
    fun isSelectedEditor(editor: Editor): Boolean =
        editor.project?.let { FileEditorManager.getInstance(it).selectedTextEditor === editor } ?: false
}
