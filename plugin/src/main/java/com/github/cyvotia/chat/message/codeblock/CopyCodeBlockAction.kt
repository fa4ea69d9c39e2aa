package com.github.cyvotia.chat.message.codeblock

import com.github.cyvotia.CopilotIcons
import com.github.cyvotia.chat.utils.copyToClipBoard
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent

/**
 * Copies the code of a code block to the clipboard, then hands it to [copied].
 */
class CopyCodeBlockAction(private val codeBlock: CodeBlock, private val copied: (String) -> Unit) :
    AnAction("Copy Code", "Copy the code block to the clipboard", CopilotIcons.Copy) {
    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.EDT

    override fun actionPerformed(e: AnActionEvent) {
        val code = codeBlock.editorTextField.text
        copyToClipBoard(code)
        copied(code)
    }
}
