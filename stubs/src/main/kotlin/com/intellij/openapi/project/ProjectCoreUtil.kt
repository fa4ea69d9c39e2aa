// Stand-in for the IntelliJ Platform's ProjectCoreUtil: whether a file is a project-settings file (.idea, .ipr, .iws).
package com.intellij.openapi.project

import com.intellij.openapi.vfs.VirtualFile

object ProjectCoreUtil {
    @JvmStatic
    fun isProjectOrWorkspaceFile(file: VirtualFile): Boolean =
        file.extension == "ipr" || file.extension == "iws" || file.path.split('/').contains(".idea")
}
