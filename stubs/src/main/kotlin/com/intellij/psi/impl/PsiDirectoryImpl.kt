// Stand-in part of the host IDE's PSI: a folder element.
package com.intellij.psi.impl

import com.intellij.icons.AllIcons
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiFile
import javax.swing.Icon
import javax.swing.UIManager

class PsiDirectoryImpl(private val psiProject: Project, override val virtualFile: VirtualFile) : PsiDirectory {
    override fun getProject(): Project = psiProject
    override fun getContainingFile(): PsiFile? = null
    override fun getText(): String? = null
    override fun getIcon(flags: Int): Icon = UIManager.getIcon("FileView.directoryIcon") ?: AllIcons.FileTypes.Any_type
    override fun equals(other: Any?) = other is PsiDirectoryImpl && other.virtualFile == virtualFile
    override fun hashCode() = virtualFile.hashCode()
}
