// Stand-in for the IntelliJ Platform's FileEditor: the editor of one opened file.
package com.intellij.openapi.fileEditor

import com.intellij.openapi.vfs.VirtualFile
import javax.swing.JComponent

interface FileEditor {
    val file: VirtualFile?
    val component: JComponent
}
