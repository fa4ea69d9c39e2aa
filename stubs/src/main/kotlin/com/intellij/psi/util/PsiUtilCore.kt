// Stand-in for the host IDE's PsiUtilCore: the file of an element.
package com.intellij.psi.util

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFileSystemItem

object PsiUtilCore {
    @JvmStatic
    fun getVirtualFile(element: PsiElement?): VirtualFile? =
        (element as? PsiFileSystemItem ?: element?.containingFile)?.virtualFile
}
