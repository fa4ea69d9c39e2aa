// Stand-in for the IntelliJ Platform's TextEditor: a FileEditor that shows the file's text in an Editor.
package com.intellij.openapi.fileEditor

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.vfs.VirtualFile
import javax.swing.JComponent

class TextEditor(val editor: Editor) : FileEditor {
    override val file: VirtualFile? get() = editor.file
    override val component: JComponent get() = editor.component
}
