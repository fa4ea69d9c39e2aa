// Stand-in for the host IDE's FilePath: the path of a file that may not exist (any more).
package com.intellij.openapi.vcs

import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import java.io.File

open class FilePath(val path: String) {
    val ioFile: File get() = File(path)
    val name: String get() = ioFile.name
    val virtualFile: VirtualFile? get() = LocalFileSystem.getInstance().findFileByPath(path)
    override fun equals(other: Any?) = other is FilePath && other.path == path
    override fun hashCode() = path.hashCode()
    override fun toString() = path
}
