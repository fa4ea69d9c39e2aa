// Stand-in for the host IDE's PsiImportList: the imports of a Java file.
package com.intellij.psi

interface PsiImportList : PsiElement {
    val allImportStatements: Array<PsiImportStatementBase>
}
