package com.github.cyvotia.chat.session.persistence.xodus.migration

import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.copyTo
import kotlin.io.path.deleteRecursively
import kotlin.io.path.listDirectoryEntries

/**
 * Moves a store to a new folder.
 */
class XdStoreMigrationService {
    /**
     * Copies the store files of source into target unless target holds a store already; with
     * deleteSource the source folder goes afterwards.
     */
    @OptIn(kotlin.io.path.ExperimentalPathApi::class)
    fun migrateStore(source: Path, target: Path, deleteSource: Boolean) {
        if (!Files.isDirectory(source)) return
        Files.createDirectories(target)
        if (target.listDirectoryEntries().isEmpty()) {
            source.listDirectoryEntries().filter { Files.isRegularFile(it) }.forEach { it.copyTo(target.resolve(it.fileName)) }
        }
        if (deleteSource) source.deleteRecursively()
    }
}
