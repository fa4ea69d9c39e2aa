// Stand-in for the IntelliJ Platform's ProjectUtil: the project's folder as a VirtualFile.
package com.intellij.openapi.project

import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile

object ProjectUtil {
    @JvmStatic
    fun guessProjectDir(project: Project): VirtualFile? =
        project.basePath?.let { LocalFileSystem.getInstance().findFileByPath(it) }
}
