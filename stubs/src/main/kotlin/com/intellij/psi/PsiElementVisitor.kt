// Stand-in for the host IDE's PsiElementVisitor: visits elements of a syntax tree.
package com.intellij.psi

abstract class PsiElementVisitor {
    open fun visitElement(element: PsiElement) {}
    open fun visitFile(file: PsiFile) = visitElement(file)
}
