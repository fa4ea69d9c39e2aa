// Stand-in for the host IDE's diff viewer: both sides next to each other, changed lines highlighted (java-diff-utils),
// the request's context actions as buttons above; follows later changes of the documents.
package com.intellij.diff

import com.github.difflib.DiffUtils
import com.intellij.diff.contents.DocumentContent
import com.intellij.diff.requests.DiffRequest
import com.intellij.diff.requests.SimpleDiffRequest
import com.intellij.diff.util.DiffUserDataKeys
import com.intellij.openapi.actionSystem.impl.ActionButtonWithText
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.project.Project
import com.intellij.ui.JBColor
import java.awt.BorderLayout
import java.awt.Color
import java.awt.Dimension
import java.awt.EventQueue
import java.awt.FlowLayout
import java.awt.Font
import java.awt.GridLayout
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JScrollPane
import javax.swing.JTextArea
import javax.swing.text.DefaultHighlighter

class DiffPanel(project: Project?, private val request: DiffRequest) : JPanel(BorderLayout()) {
    private val left = side()
    private val right = side()
    private val buttons = request.getUserData(DiffUserDataKeys.CONTEXT_ACTIONS).orEmpty()
        .map { ActionButtonWithText(it, null, "Diff", Dimension(0, 0)) }

    init {
        val simple = request as? SimpleDiffRequest
        add(JPanel(FlowLayout(FlowLayout.LEFT)).apply { buttons.forEach { add(it) } }, BorderLayout.NORTH)
        add(JPanel(GridLayout(1, 2, 4, 0)).apply {
            add(titled(simple?.title1, left))
            add(titled(simple?.title2, right))
        }, BorderLayout.CENTER)
        val listener = object : DocumentListener {
            override fun documentChanged(event: DocumentEvent) = EventQueue.invokeLater { render() }
        }
        listOfNotNull(simple?.content1, simple?.content2).filterIsInstance<DocumentContent>()
            .forEach { it.document.addDocumentListener(listener) }
        render()
    }

    /**
     * Both sides are read-only text areas, even over a writable document, while the IDE's own diff
     * viewer lets the user edit such a side in place.
     */
    private fun side() = JTextArea().apply { isEditable = false; font = Font(Font.MONOSPACED, Font.PLAIN, 13) }

    private fun titled(title: String?, area: JTextArea) = JPanel(BorderLayout()).apply {
        if (title != null) add(JLabel(title), BorderLayout.NORTH)
        add(JScrollPane(area), BorderLayout.CENTER)
    }

    private fun render() {
        val simple = request as? SimpleDiffRequest ?: return
        val before = (simple.content1 as? DocumentContent)?.document?.text.orEmpty()
        val after = (simple.content2 as? DocumentContent)?.document?.text.orEmpty()
        left.text = before
        right.text = after
        left.highlighter.removeAllHighlights()
        right.highlighter.removeAllHighlights()
        val exact = request.getUserData(DiffUserDataKeys.DO_NOT_IGNORE_WHITESPACES) == true
        val patch = DiffUtils.diff(before.lines(), after.lines()) { a, b -> if (exact) a == b else a.trim() == b.trim() }
        for (delta in patch.deltas) {
            mark(left, delta.source.position, delta.source.size(), REMOVED)
            mark(right, delta.target.position, delta.target.size(), ADDED)
        }
        buttons.forEach { it.update() }
    }

    private fun mark(area: JTextArea, line: Int, count: Int, color: Color) {
        if (count == 0 || line >= area.lineCount) return
        val start = area.getLineStartOffset(line)
        val end = area.getLineEndOffset(minOf(line + count, area.lineCount) - 1)
        area.highlighter.addHighlight(start, end, DefaultHighlighter.DefaultHighlightPainter(color))
    }

    private companion object {
        val ADDED: Color = JBColor(Color(0xC8F0C8), Color(0x294436))
        val REMOVED: Color = JBColor(Color(0xF5C8C8), Color(0x484A4A))
    }
}
