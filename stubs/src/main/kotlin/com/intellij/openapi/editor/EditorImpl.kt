// Stand-in for the IntelliJ Platform's editor implementation: a JTextArea over the file's Document. Typing
// updates the Document; a change of the Document (from elsewhere) updates the text area. A gutter (EditorGutter) left
// of the text shows the icons of the markup model; caret moves go to the EditorFactory's multicaster.
package com.intellij.openapi.editor

import com.intellij.openapi.editor.event.CaretEvent
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.editor.markup.MarkupModel
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import java.awt.EventQueue
import java.awt.Font
import java.awt.Point
import java.awt.Rectangle
import javax.swing.JComponent
import javax.swing.JScrollPane
import javax.swing.JTextArea
import javax.swing.event.DocumentListener as SwingDocumentListener

class EditorImpl(override val project: Project?, override val document: Document, override val file: VirtualFile?) :
    Editor {
    private var syncing = false
    private val textArea = JTextArea(document.text).apply { font = Font(Font.MONOSPACED, Font.PLAIN, 13) }
    override val contentComponent: JComponent get() = textArea
    private val gutter = EditorGutter(this, textArea)
    override val markupModel = MarkupModel(document) { gutter.revalidate(); gutter.repaint() }
    override val component: JComponent = JScrollPane(textArea).apply { setRowHeaderView(gutter) }
    override val caretModel = object : CaretModel {
        override val offset: Int get() = textArea.caretPosition
    }
    override val scrollingModel = object : ScrollingModel {
        override val visibleArea: Rectangle get() = textArea.visibleRect
    }

    override fun xyToLogicalPosition(p: Point): LogicalPosition {
        val offset = textArea.viewToModel2D(p).coerceAtLeast(0) // -1 while the text area is not laid out
        val line = textArea.getLineOfOffset(offset)
        return LogicalPosition(line, offset - textArea.getLineStartOffset(line))
    }

    init {
        textArea.addCaretListener { EditorFactory.getInstance().eventMulticaster.caretPositionChanged(CaretEvent(this)) }
        document.addDocumentListener(object : DocumentListener {
            override fun documentChanged(event: DocumentEvent) {
                if (!syncing) EventQueue.invokeLater { sync { keepSelection { textArea.text = document.text } } }
            }
        })
        textArea.document.addDocumentListener(object : SwingDocumentListener {
            override fun insertUpdate(e: javax.swing.event.DocumentEvent) = changed()
            override fun removeUpdate(e: javax.swing.event.DocumentEvent) = changed()
            override fun changedUpdate(e: javax.swing.event.DocumentEvent) = changed()
            private fun changed() {
                if (!syncing) sync { document.setText(textArea.text) }
            }
        })
    }

    private fun sync(block: () -> Unit) {
        syncing = true
        try {
            block()
        } finally {
            syncing = false
        }
    }

    /** The selection (or caret) stays at its offsets when the text is set anew, as far as the text goes. */
    private fun keepSelection(block: () -> Unit) {
        val (start, end) = textArea.selectionStart to textArea.selectionEnd
        block()
        textArea.select(start, end)
    }

    override val selectionModel = object : SelectionModel {
        override val selectionStart: Int get() = textArea.selectionStart
        override val selectionEnd: Int get() = textArea.selectionEnd
    }

    override val lineHeight: Int get() = textArea.getFontMetrics(textArea.font).height

    override fun offsetToXY(offset: Int): java.awt.Point =
        textArea.modelToView2D(offset.coerceIn(0, textArea.document.length))?.bounds?.location ?: java.awt.Point()
}
