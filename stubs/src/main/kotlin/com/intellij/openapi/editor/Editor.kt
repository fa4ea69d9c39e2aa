// Stand-in for the IntelliJ Platform's Editor: shows a Document of a file in a Swing component.
package com.intellij.openapi.editor

import com.intellij.openapi.editor.markup.MarkupModel
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import java.awt.Point
import javax.swing.JComponent

interface Editor {
    val project: Project?
    val document: Document
    val caretModel: CaretModel
    val markupModel: MarkupModel
    val scrollingModel: ScrollingModel
    val file: VirtualFile?
    val contentComponent: JComponent
    val component: JComponent
    val selectionModel: SelectionModel
    val lineHeight: Int

    /** The top left corner of the character at [offset], in [contentComponent]. */
    fun offsetToXY(offset: Int): Point

    /** The line and column at a point of the content component. */
    fun xyToLogicalPosition(p: Point): LogicalPosition
}
