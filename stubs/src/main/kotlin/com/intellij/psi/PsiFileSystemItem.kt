// Stand-in for the host IDE's PsiFileSystemItem: a file or folder as a PsiElement.
package com.intellij.psi

import com.intellij.openapi.vfs.VirtualFile

interface PsiFileSystemItem : PsiElement {
    val isDirectory: Boolean
    val virtualFile: VirtualFile
    val name: String get() = virtualFile.name
}
