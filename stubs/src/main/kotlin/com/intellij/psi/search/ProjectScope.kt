// Stand-in for the host IDE's ProjectScope: the project's content files, and its library files.
package com.intellij.psi.search

import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ProjectFileIndex
import com.intellij.openapi.vfs.VirtualFile

object ProjectScope {
    @JvmStatic
    fun getProjectScope(project: Project): GlobalSearchScope = object : GlobalSearchScope(project) {
        private val index get() = ProjectFileIndex.getInstance(project)
        override fun contains(file: VirtualFile) = index.isInContent(file)
        override fun iterateFiles(processor: (VirtualFile) -> Boolean) {
            index.iterateContent({ file -> file.isDirectory || processor(file) }, { !index.isExcluded(it) })
        }
        override fun toString() = "Project files"
    }

    /** Library files: those the file index counts as library classes or sources (it lists none of its own). */
    @JvmStatic
    fun getLibrariesScope(project: Project): GlobalSearchScope = object : GlobalSearchScope(project) {
        private val index get() = ProjectFileIndex.getInstance(project)
        override fun contains(file: VirtualFile) = index.isInLibraryClasses(file) || index.isInLibrarySource(file)
        override fun iterateFiles(processor: (VirtualFile) -> Boolean) {}
        override fun toString() = "Libraries"
    }
}
