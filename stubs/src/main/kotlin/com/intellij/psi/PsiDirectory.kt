// Stand-in for the host IDE's PsiDirectory: a folder as a PsiElement.
package com.intellij.psi

interface PsiDirectory : PsiFileSystemItem {
    override val isDirectory: Boolean get() = true
}
