// Stand-in for the IntelliJ Platform's Editor: shows a Document of a file in a Swing component.
package com.intellij.openapi.editor

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import javax.swing.JComponent

interface Editor {
    val project: Project?
    val document: Document
    val caretModel: CaretModel
    val file: VirtualFile?
    val contentComponent: JComponent
    val component: JComponent
    val selectionModel: SelectionModel
    val lineHeight: Int

    /** The top left corner of the character at [offset], in [contentComponent]. */
    fun offsetToXY(offset: Int): java.awt.Point
}
