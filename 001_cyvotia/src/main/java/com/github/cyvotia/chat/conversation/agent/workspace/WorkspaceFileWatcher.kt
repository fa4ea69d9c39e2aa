package com.github.cyvotia.chat.conversation.agent.workspace

import com.github.cyvotia.lang.agent.CopilotAgentProcessService
import com.github.cyvotia.lang.agent.rpc.JsonRpcCommand
import com.google.gson.annotations.SerializedName
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.openapi.vfs.newvfs.BulkFileListener
import com.intellij.openapi.vfs.newvfs.events.VFileEvent

/**
 * Tells the language server which files of the workspace changed, so that the context it builds
 * for chat stays current.
 */
object WorkspaceFileWatcher {
    fun init() {
        ApplicationManager.getApplication().messageBus.connect().subscribe(VirtualFileManager.VFS_CHANGES, object : BulkFileListener {
            override fun after(events: MutableList<out VFileEvent>) {
                val uris = events.mapNotNull { it.file?.url }
                if (uris.isNotEmpty()) CopilotAgentProcessService.getInstance().executeCommand(DidChangeWatchedFiles(uris.map(::FileEvent)))
            }
        })
    }

    private data class FileEvent(@SerializedName("uri") val uri: String)

    private data class DidChangeWatchedFiles(@SerializedName("changes") val changes: List<FileEvent>) : JsonRpcCommand<Any> {
        override val commandName: String
            get() = "workspace/didChangeWatchedFiles"

        override val responseType: Class<Any>
            get() = Any::class.java
    }
}
