// Stand-in for the host IDE's PsiManager: the syntax tree of a project file (Java files are parsed).
package com.intellij.psi

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.impl.PsiJavaFileImpl
import com.intellij.psi.impl.PsiPlainFile

class PsiManager(private val project: Project) {
    fun findFile(file: VirtualFile): PsiFile? = when {
        !file.isValid || file.isDirectory -> null
        file.extension == "java" -> PsiJavaFileImpl(project, file)
        else -> PsiPlainFile(project, file)
    }

    companion object {
        @JvmStatic
        fun getInstance(project: Project): PsiManager = project.getService(PsiManager::class.java)
    }
}
