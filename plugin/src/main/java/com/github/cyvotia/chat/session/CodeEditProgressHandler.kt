package com.github.cyvotia.chat.session

import com.github.cyvotia.chat.conversation.ConversationProgressHandler
import com.github.cyvotia.chat.conversation.agent.rpc.message.ConversationProgressValue
import com.github.cyvotia.chat.message.CopilotMessageComponent
import com.github.cyvotia.platform.utils.selectionOrCaretLine
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.editor.Editor
import javax.swing.SwingUtilities

/**
 * Puts the first code block of an inline chat answer into the editor once the answer is complete,
 * in place of the code the request was about (the selection, else the caret's line); the answer
 * then offers to keep or undo the change.
 */
class CodeEditProgressHandler(
    private val component: CopilotMessageComponent,
    private val editor: Editor,
) : ConversationProgressHandler() {
    private val range = editor.selectionOrCaretLine()

    override fun onComplete(value: ConversationProgressValue) {
        val code = CODE_BLOCK.find(component.chatMessage.content)?.groupValues?.get(1)?.removeSuffix("\n") ?: return
        SwingUtilities.invokeLater {
            val (start, end) = range
            val old = editor.document.text.substring(start, end)
            replace(start, end, code)
            component.offerAcceptReject { replace(start, start + code.length, old) }
        }
    }

    private fun replace(start: Int, end: Int, code: String) = WriteCommandAction.runWriteCommandAction(editor.project) {
        editor.document.replaceString(start, end, code)
    }

    private companion object {
        val CODE_BLOCK = Regex("```[^\\n]*\\n(.*?)```", RegexOption.DOT_MATCHES_ALL)
    }
}
