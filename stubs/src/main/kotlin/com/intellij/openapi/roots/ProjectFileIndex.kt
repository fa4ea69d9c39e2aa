// Stand-in for the IntelliJ Platform's ProjectFileIndex: the project's content is everything under its folder
// except ignored names (.git, .hg, .svn, CVS, __pycache__, .DS_Store). There are no libraries and no separate
// source roots. iterateContent walks the folder; folders are always entered and only files reach the filter and
// the processor.
package com.intellij.openapi.roots

import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileFilter

class ProjectFileIndex private constructor(private val project: Project) {
    fun isInContent(file: VirtualFile): Boolean = underBase(file) && !isUnderIgnored(file)
    fun isInSourceContent(file: VirtualFile): Boolean = isInContent(file)
    fun isInLibraryClasses(file: VirtualFile): Boolean = false
    fun isInLibrarySource(file: VirtualFile): Boolean = false
    fun isExcluded(file: VirtualFile): Boolean = underBase(file) && isUnderIgnored(file)
    fun isUnderIgnored(file: VirtualFile): Boolean = file.path.split('/').any { it in IGNORED }

    fun iterateContent(processor: ContentIterator, filter: VirtualFileFilter): Boolean {
        fun walk(dir: VirtualFile): Boolean = dir.children.filter { it.name !in IGNORED }.all {
            if (it.isDirectory) walk(it) else !filter.accept(it) || processor.processFile(it)
        }
        return ProjectUtil.guessProjectDir(project)?.let { walk(it) } ?: true
    }

    private fun underBase(file: VirtualFile): Boolean {
        val base = project.basePath ?: return false
        return file.path == base || file.path.startsWith("$base/")
    }

    companion object {
        private val IGNORED = setOf(".git", ".hg", ".svn", "CVS", "__pycache__", ".DS_Store")

        @JvmStatic
        fun getInstance(project: Project): ProjectFileIndex = project.getService(ProjectFileIndex::class.java)
    }
}
