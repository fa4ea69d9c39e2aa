package com.github.cyvotia.lang.agent.lsp

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem

object AgentWorkspaceFolders {
    data class WorkspaceFolder(val uri: VirtualFileUri, val name: String)

    /** The project's base folder as the language server's workspace folder; null without one. */
    fun asWorkspaceFolder(project: Project?): WorkspaceFolder? {
        val dir = project?.basePath?.let { LocalFileSystem.getInstance().findFileByPath(it) } ?: return null
        return WorkspaceFolder(VirtualFileUri.from(dir), project.name)
    }
}
