// Stand-in for the host IDE's PsiClass: a class declared in a Java file.
package com.intellij.psi

interface PsiClass : PsiElement {
    override fun getContainingFile(): PsiFile
    val name: String?
    val qualifiedName: String?
}
