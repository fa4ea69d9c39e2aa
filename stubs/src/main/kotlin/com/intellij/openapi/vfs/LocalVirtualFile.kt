// Stand-in for the IntelliJ Platform's local-file VirtualFile: a file of the disk, reached through java.nio.
// Instances come from LocalFileSystem, one per path. Writing content publishes a VFileContentChangeEvent.
package com.intellij.openapi.vfs

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.vfs.newvfs.events.VFileContentChangeEvent
import java.nio.file.Files
import java.nio.file.Path

class LocalVirtualFile internal constructor(private val nioPath: Path) : VirtualFile() {
    override fun getName(): String = nioPath.fileName?.toString() ?: nioPath.toString()
    override fun getPath(): String = nioPath.toString().replace('\\', '/')
    override fun getUrl(): String = "file://$path"
    override fun isDirectory(): Boolean = Files.isDirectory(nioPath)
    override fun isValid(): Boolean = Files.exists(nioPath)
    override fun isWritable(): Boolean = Files.isWritable(nioPath)
    override fun getParent(): VirtualFile? = nioPath.parent?.let { LocalFileSystem.getInstance().fileOf(it) }
    override fun toNioPath(): Path = nioPath

    override fun getChildren(): Array<VirtualFile> =
        if (!isDirectory) emptyArray()
        else Files.list(nioPath).use { s -> s.sorted().map { LocalFileSystem.getInstance().fileOf(it) }.toList() }
            .toTypedArray()

    override fun contentsToByteArray(): ByteArray = Files.readAllBytes(nioPath)

    override fun setBinaryContent(content: ByteArray) {
        Files.write(nioPath, content)
        // Only after() is sent here, never before(), and no write action is needed, whereas the
        // platform asserts write access and sends both.
        ApplicationManager.getApplication().messageBus.syncPublisher(VirtualFileManager.VFS_CHANGES)
            .after(mutableListOf(VFileContentChangeEvent(this)))
    }
}
