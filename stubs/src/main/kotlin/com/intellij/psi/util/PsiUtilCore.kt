// Stand-in for the host IDE's PsiUtilCore: the file of an element, the PsiFile of a file.
package com.intellij.psi.util

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiFileSystemItem
import com.intellij.psi.PsiManager
import com.intellij.psi.impl.PsiPlainFile

object PsiUtilCore {
    @JvmStatic
    fun getVirtualFile(element: PsiElement?): VirtualFile? =
        (element as? PsiFileSystemItem ?: element?.containingFile)?.virtualFile

    @JvmStatic
    fun getPsiFile(project: Project, file: VirtualFile): PsiFile = PsiManager.getInstance(project).findFile(file) ?: PsiPlainFile(project, file)
}
