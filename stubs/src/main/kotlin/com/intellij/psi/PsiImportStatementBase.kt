// Stand-in for the host IDE's PsiImportStatementBase: one import of a Java file.
package com.intellij.psi

interface PsiImportStatementBase : PsiElement {
    val isOnDemand: Boolean
    fun resolve(): PsiElement?
}
