// Stand-in for the IntelliJ Platform's ModuleUtilCore: the module of a file, i.e. the open project that holds it.
package com.intellij.openapi.module

import com.intellij.openapi.project.ProjectLocator
import com.intellij.psi.PsiFile

object ModuleUtilCore {
    @JvmStatic
    fun findModuleForFile(file: PsiFile): Module? =
        ProjectLocator.getInstance().guessProjectForFile(file.virtualFile)?.let { Module(it) }
}
