// Stand-in for the IntelliJ Platform's LocalFileSystem: finds files of the disk, one VirtualFile per path.
package com.intellij.openapi.vfs

import java.io.File
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.util.concurrent.ConcurrentHashMap

class LocalFileSystem private constructor() {
    private val files = ConcurrentHashMap<Path, LocalVirtualFile>()

    /**
     * A path that is deleted and then made again gets back its old instance here, which is valid
     * again; the platform makes a new VirtualFile.
     */
    internal fun fileOf(path: Path): LocalVirtualFile = files.computeIfAbsent(path.toAbsolutePath().normalize()) {
        LocalVirtualFile(it)
    }

    fun findFileByPath(path: String): VirtualFile? =
        runCatching { Paths.get(path) }.getOrNull()?.takeIf { Files.exists(it) }?.let { fileOf(it) }

    fun refreshAndFindFileByPath(path: String): VirtualFile? = findFileByPath(path)

    fun findFileByIoFile(file: File): VirtualFile? = findFileByPath(file.path)

    companion object {
        private val instance = LocalFileSystem()

        @JvmStatic
        fun getInstance(): LocalFileSystem = instance
    }
}
