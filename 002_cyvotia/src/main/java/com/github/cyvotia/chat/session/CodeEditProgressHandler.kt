package com.github.cyvotia.chat.session

import com.github.cyvotia.chat.conversation.ConversationProgressHandler
import com.github.cyvotia.chat.conversation.agent.rpc.message.ConversationProgressValue
import com.github.cyvotia.chat.message.CopilotMessageComponent
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.editor.Editor
import javax.swing.SwingUtilities

/**
 * Puts the first code block of an inline chat answer into the editor at the caret once the answer
 * is complete.
 */
class CodeEditProgressHandler(
    private val component: CopilotMessageComponent,
    private val editor: Editor,
) : ConversationProgressHandler() {
    override fun onComplete(value: ConversationProgressValue) {
        val code = CODE_BLOCK.find(component.chatMessage.content)?.groupValues?.get(1) ?: return
        SwingUtilities.invokeLater {
            WriteCommandAction.runWriteCommandAction(editor.project) {
                val offset = editor.caretModel.offset
                editor.document.replaceString(offset, offset, code)
            }
        }
    }

    private companion object {
        val CODE_BLOCK = Regex("```[^\\n]*\\n(.*?)```", RegexOption.DOT_MATCHES_ALL)
    }
}
