// Stand-in for the IntelliJ Platform's VfsUtil: finds a disk file, and a file's path relative to a folder.
package com.intellij.openapi.vfs

import java.io.File

object VfsUtil {
    @JvmStatic
    fun findFileByIoFile(file: File, refreshIfNeeded: Boolean): VirtualFile? =
        LocalFileSystem.getInstance().findFileByIoFile(file)

    @JvmStatic
    fun getRelativePath(file: VirtualFile, ancestor: VirtualFile): String? = when {
        file.path == ancestor.path -> ""
        file.path.startsWith(ancestor.path.trimEnd('/') + "/") -> file.path.substring(ancestor.path.trimEnd('/').length + 1)
        else -> null
    }
}
