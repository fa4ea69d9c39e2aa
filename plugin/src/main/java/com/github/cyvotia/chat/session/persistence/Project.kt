package com.github.cyvotia.chat.session.persistence

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationInfo
import com.intellij.openapi.util.Disposer
import java.nio.file.Files
import java.nio.file.Path

/**
 * Where the chat store of an IDE project lives: under the base folder the language server gives,
 * in "<product code>/chat-sessions/<project name>"; stores of older versions lay in
 * "chat-sessions/<project name>" right under the base folder.
 */
class Project(
    private val project: com.intellij.openapi.project.Project,
    private val basePath: () -> Path?,
) {
    private val persistenceId get() = project.name

    fun onClose(block: () -> Unit) = Disposer.register(project, Disposable { block() })

    fun persistencePath(create: Boolean): Path? {
        val path = basePath()?.resolve(ApplicationInfo.getInstance().build.productCode.lowercase())
            ?.resolve(CHAT_SESSIONS)?.resolve(persistenceId) ?: return null
        if (create) Files.createDirectories(path)
        return path
    }

    /**
     * Null when no store of an older version is there.
     */
    val oldPersistencePath: Path?
        get() = basePath()?.resolve(CHAT_SESSIONS)?.resolve(persistenceId)?.takeIf { Files.isDirectory(it) }

    private companion object {
        const val CHAT_SESSIONS = "chat-sessions"
    }
}
