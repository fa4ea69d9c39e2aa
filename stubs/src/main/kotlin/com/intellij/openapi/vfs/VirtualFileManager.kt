// Stand-in for the IntelliJ Platform's VirtualFileManager: finds a file by URL (file:// on the disk) and names
// the topic of file-system changes.
package com.intellij.openapi.vfs

import com.intellij.openapi.vfs.newvfs.BulkFileListener
import com.intellij.util.messages.Topic

class VirtualFileManager private constructor() {
    fun findFileByUrl(url: String): VirtualFile? =
        if (url.startsWith("file://")) LocalFileSystem.getInstance().findFileByPath(url.removePrefix("file://")) else null

    companion object {
        @JvmField
        val VFS_CHANGES = Topic("VFS changes", BulkFileListener::class.java)

        private val instance = VirtualFileManager()

        @JvmStatic
        fun getInstance(): VirtualFileManager = instance
    }
}
