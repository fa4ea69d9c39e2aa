package com.github.cyvotia.chat.message.codeblock

import com.github.cyvotia.chat.conversation.ConversationService
import com.github.cyvotia.chat.conversation.agent.rpc.command.CopyCodeBlockCommand
import com.github.cyvotia.chat.conversation.agent.rpc.command.InsertCodeBlockCommand
import com.github.cyvotia.chat.message.ChatMessage
import com.github.cyvotia.ui.component.actionButton
import org.commonmark.node.FencedCodeBlock
import org.commonmark.parser.Parser
import java.awt.BorderLayout
import java.awt.FlowLayout
import javax.swing.JComponent
import javax.swing.JPanel

/**
 * Holds a code block of a message; its controls are enabled once the message is complete.
 */
class CodeBlockContainer(val codeBlockPanel: CodeBlockPanel) : JPanel(BorderLayout()) {
    init {
        isOpaque = false
        add(codeBlockPanel)
    }

    /** Shows the code of the fenced block as it grows while the message streams in. */
    fun update(markdown: String) {
        codeBlockPanel.code.editorTextField.text = code(markdown)
    }

    /** The code and the panel of its controls. */
    class CodeBlockPanel(val code: CodeBlock, val controlPanel: JComponent) : JPanel(BorderLayout()) {
        init {
            isOpaque = false
            add(controlPanel, BorderLayout.NORTH)
            add(code, BorderLayout.CENTER)
        }
    }

    companion object {
        private val parser = Parser.builder().build()

        private fun fence(markdown: String) = parser.parse(markdown).firstChild as? FencedCodeBlock

        private fun code(markdown: String, fence: FencedCodeBlock? = fence(markdown)) = fence?.literal?.removeSuffix("\n") ?: markdown

        /**
         * The view of a fenced code block ([markdown], fences included) with Copy, Insert at Caret and,
         * for a shell language, Insert into Terminal. In an answer of a chat ([chatMessage] and its
         * [conversationService]) the actions tell the language server which block ([index]) they used.
         */
        fun of(markdown: String, index: Int = 0, chatMessage: ChatMessage? = null, conversationService: ConversationService? = null): CodeBlockContainer {
            val fence = fence(markdown)
            val codeBlock = CodeBlock(code(markdown, fence), fence?.info?.substringBefore(' ')?.ifBlank { null })
            val terminal = chatMessage?.takeIf { InsertIntoTerminalAction.isShellCommand(codeBlock.language) }
                ?.let { InsertIntoTerminalAction(index, it, codeBlock, conversationService) }
            val actions = listOfNotNull(
                CopyCodeBlockAction(codeBlock) { code -> chatMessage?.turnId?.let { conversationService?.copyCodeBlock(CopyCodeBlockCommand(it, index, code.length)) } },
                InsertCodeBlockAction(codeBlock) { code -> chatMessage?.turnId?.let { conversationService?.insertCodeBlock(InsertCodeBlockCommand(it, index, code.length)) } },
                terminal,
            )
            val controls = JPanel(FlowLayout(FlowLayout.RIGHT, 0, 0)).apply {
                isOpaque = false
                actions.forEach { add(actionButton(it)) }
            }
            return CodeBlockContainer(CodeBlockPanel(codeBlock, controls))
        }
    }
}
