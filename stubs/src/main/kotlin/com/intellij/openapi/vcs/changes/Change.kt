// Stand-in for the host IDE's Change: a file's text before and after a change (null for a new or deleted file).
package com.intellij.openapi.vcs.changes

import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile

open class Change(val beforeRevision: ContentRevision?, val afterRevision: ContentRevision?) {
    val virtualFile: VirtualFile?
        get() = afterRevision?.let { LocalFileSystem.getInstance().findFileByPath(it.file.path) }

    override fun toString() = "Change(${beforeRevision?.file} -> ${afterRevision?.file})"
}
