// Stand-in for the IntelliJ Platform's CommonDataKeys: the keys of the project, editor and file(s) of a context.
package com.intellij.openapi.actionSystem

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

object CommonDataKeys {
    @JvmField val PROJECT = DataKey.create<Project>("project")
    @JvmField val EDITOR = DataKey.create<Editor>("editor")
    @JvmField val VIRTUAL_FILE = DataKey.create<VirtualFile>("virtualFile")
    @JvmField val VIRTUAL_FILE_ARRAY = DataKey.create<Array<VirtualFile>>("virtualFileArray")
}
