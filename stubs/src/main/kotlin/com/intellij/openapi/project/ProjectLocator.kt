// Stand-in for the IntelliJ Platform's ProjectLocator: the open project whose folder holds a file.
package com.intellij.openapi.project

import com.intellij.openapi.vfs.VirtualFile

class ProjectLocator private constructor() {
    fun guessProjectForFile(file: VirtualFile): Project? = ProjectManager.getInstance().openProjects.firstOrNull {
        val base = it.basePath
        base != null && (file.path == base || file.path.startsWith("$base/"))
    }

    companion object {
        private val instance = ProjectLocator()

        @JvmStatic
        fun getInstance(): ProjectLocator = instance
    }
}
