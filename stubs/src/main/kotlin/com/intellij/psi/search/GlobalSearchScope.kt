// Stand-in for the host IDE's GlobalSearchScope: a set of files of a project that can also be listed.
package com.intellij.psi.search

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

abstract class GlobalSearchScope(val project: Project?) : SearchScope() {
    /** Gives each file of the scope to the processor until it returns false. */
    abstract fun iterateFiles(processor: (VirtualFile) -> Boolean)
}
