package com.github.cyvotia.edit.workingSet

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import javax.swing.JPanel

/**
 * The row of a working-set file; removal requests name it.
 */
class FileInWorkingSetComponent(val project: Project, val virtualFile: VirtualFile) : JPanel()
