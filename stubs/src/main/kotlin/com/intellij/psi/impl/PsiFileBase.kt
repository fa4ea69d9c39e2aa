// Stand-in part of the host IDE's PSI: what every file and folder element shares (equal when their files are).
package com.intellij.psi.impl

import com.intellij.icons.AllIcons
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import javax.swing.Icon

abstract class PsiFileBase(private val psiProject: Project, override val virtualFile: VirtualFile) : PsiFile {
    override fun getProject(): Project = psiProject

    override val fileType: FileType get() = virtualFile.fileType

    private val content: String by lazy { runCatching { String(virtualFile.contentsToByteArray(), Charsets.UTF_8) }.getOrDefault("") }

    override fun getText(): String = content

    override fun getIcon(flags: Int): Icon = fileType.icon ?: AllIcons.FileTypes.Text

    /**
     * The host IDE caches one PSI file per file; here lookups build new ones, so equality compares
     * files.
     */
    override fun equals(other: Any?) = other is PsiFileBase && other.javaClass == javaClass && other.virtualFile == virtualFile
    override fun hashCode() = virtualFile.hashCode()
    override fun toString() = "${javaClass.simpleName}:${virtualFile.name}"
}
