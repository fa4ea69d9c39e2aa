// Stand-in for the IntelliJ Platform's VirtualFileManager: finds a file by URL (file: URLs, on the disk) and names
// the topic of file-system changes.
package com.intellij.openapi.vfs

import com.intellij.openapi.vfs.newvfs.BulkFileListener
import com.intellij.util.messages.Topic
import java.net.URI
import java.nio.file.Paths

class VirtualFileManager private constructor() {
    fun findFileByUrl(url: String): VirtualFile? {
        if (!url.startsWith("file:")) return null
        val path = runCatching { Paths.get(URI(url)).toString() }.getOrElse { url.removePrefix("file://") }
        return LocalFileSystem.getInstance().findFileByPath(path)
    }

    companion object {
        @JvmField
        val VFS_CHANGES = Topic("VFS changes", BulkFileListener::class.java)

        private val instance = VirtualFileManager()

        @JvmStatic
        fun getInstance(): VirtualFileManager = instance
    }
}
