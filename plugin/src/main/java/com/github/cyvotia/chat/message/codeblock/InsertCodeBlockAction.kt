package com.github.cyvotia.chat.message.codeblock

import com.github.cyvotia.CopilotIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.command.WriteCommandAction

/**
 * Inserts the code of a code block at the caret of the selected editor, then hands it to
 * [inserted]; without an editor nothing happens.
 */
class InsertCodeBlockAction(private val codeBlock: CodeBlock, private val inserted: (String) -> Unit) :
    AnAction("Insert at Caret", "Insert the code block at the caret of the editor", CopilotIcons.Insert) {
    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.EDT

    override fun actionPerformed(e: AnActionEvent) {
        val editor = e.getData(CommonDataKeys.EDITOR) ?: return
        val code = codeBlock.editorTextField.text
        val offset = editor.caretModel.offset
        WriteCommandAction.runWriteCommandAction(e.project) { editor.document.replaceString(offset, offset, code) }
        inserted(code)
    }
}
