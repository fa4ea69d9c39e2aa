/*
 * Declares a callback that receives the project and file added to a working set.
 */
package com.github.cyvotia.edit.workingSet

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

interface WorkingSetAdditionListener {
    fun onWorkingSetAddition(project: Project, virtualFile: VirtualFile)
}
