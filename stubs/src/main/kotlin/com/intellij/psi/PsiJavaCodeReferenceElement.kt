// Stand-in for the host IDE's PsiJavaCodeReferenceElement: a name in Java code that refers to a class.
package com.intellij.psi

interface PsiJavaCodeReferenceElement : PsiElement {
    val qualifier: PsiElement?
    val referenceName: String?
    fun resolve(): PsiElement?
}
