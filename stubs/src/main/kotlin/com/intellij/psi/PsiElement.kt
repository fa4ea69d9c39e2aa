// Stand-in for the host IDE's PsiElement: a part of a file's syntax tree.
package com.intellij.psi

import com.intellij.openapi.project.Project
import javax.swing.Icon

interface PsiElement {
    val project: Project
    val containingFile: PsiFile?
    val text: String?
    fun getIcon(flags: Int): Icon
    fun accept(visitor: PsiElementVisitor) = visitor.visitElement(this)
}
