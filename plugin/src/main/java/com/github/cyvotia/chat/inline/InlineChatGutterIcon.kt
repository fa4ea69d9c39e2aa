/*
 * Shows an inline-chat gutter icon on the caret line of each editor. register adds one caret
 * listener for all editors. On each caret move, the editor's old line highlighter is disposed and,
 * with the setting on, a new one carrying a fresh renderer is added on the caret line. icons keeps
 * the current highlighter per editor, with the editor as a weak key.
 */
package com.github.cyvotia.chat.inline

import com.github.cyvotia.CopilotBundle
import com.github.cyvotia.CopilotIcons
import com.github.cyvotia.settings.CopilotApplicationSettings
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.editor.event.CaretEvent
import com.intellij.openapi.editor.event.CaretListener
import com.intellij.openapi.editor.markup.GutterIconRenderer
import com.intellij.openapi.editor.markup.HighlighterLayer
import com.intellij.openapi.editor.markup.RangeHighlighter
import java.util.WeakHashMap
import java.util.concurrent.atomic.AtomicBoolean
import javax.swing.Icon

/**
 * The gutter icon that opens inline chat on the caret line. It follows the caret of every editor
 * while the setting "inline chat gutter icon" is on; with the setting off, the next caret move
 * takes it away.
 */
class InlineChatGutterIcon private constructor(private val editor: Editor) : GutterIconRenderer() {
    override fun getIcon(): Icon = CopilotIcons.CopilotChatIcon

    override fun getTooltipText(): String = CopilotBundle.get("copilot.chat.inline.open.action.description")

    override fun getClickAction(): AnAction = object : AnAction() {
        override fun actionPerformed(e: AnActionEvent) = InlineChatService.openInlineChat(editor)
    }

    /**
     * Renderers of the same editor are equal, and hashCode uses that editor so the two stay
     * consistent.
     */
    override fun equals(other: Any?): Boolean = other is InlineChatGutterIcon && other.editor == editor

    override fun hashCode(): Int = editor.hashCode()

    companion object {
        private val registered = AtomicBoolean()
        private val icons = WeakHashMap<Editor, RangeHighlighter>()

        fun register() {
            // Only the first call adds the listener; later calls from any thread return at once.
            if (!registered.compareAndSet(false, true)) return
            EditorFactory.getInstance().eventMulticaster.addCaretListener(object : CaretListener {
                override fun caretPositionChanged(event: CaretEvent) = update(event.editor)
            })
        }

        private fun update(editor: Editor) {
            // This removal comes before the setting check, so with the setting off no icon is left
            // after the next move.
            icons.remove(editor)?.dispose()
            if (!CopilotApplicationSettings.settings().inlineChatGutterIcon) return
            // For example, offset 120 in a document whose third line starts at offset 100 gives
            // line index 2.
            val line = editor.document.getLineNumber(editor.caretModel.offset)
            icons[editor] = editor.markupModel.addLineHighlighter(line, HighlighterLayer.LAST, null)
                .apply { gutterIconRenderer = InlineChatGutterIcon(editor) }
        }
    }
}
