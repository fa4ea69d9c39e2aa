/*
 * Forwards each batch of virtual file system changes to the language server as one
 * workspace/didChangeWatchedFiles notification. init subscribes an application-level listener.
 * Each event that has a file becomes a FileEvent of its URL and change type, and a batch where no
 * event has a file sends nothing.
 */
package com.github.cyvotia.chat.conversation.agent.workspace

import com.github.cyvotia.lang.agent.CopilotAgentProcessService
import com.github.cyvotia.lang.agent.rpc.JsonRpcCommand
import com.google.gson.annotations.SerializedName
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.openapi.vfs.newvfs.BulkFileListener
import com.intellij.openapi.vfs.newvfs.events.VFileCreateEvent
import com.intellij.openapi.vfs.newvfs.events.VFileDeleteEvent
import com.intellij.openapi.vfs.newvfs.events.VFileEvent

/**
 * Tells the language server which files of the workspace changed, so that the context it builds
 * for chat stays current.
 */
object WorkspaceFileWatcher {
    /**
     * Call this once: each call adds another listener for the application's lifetime, and every
     * listener sends the same changes again.
     */
    fun init() {
        ApplicationManager.getApplication().messageBus.connect().subscribe(VirtualFileManager.VFS_CHANGES, object : BulkFileListener {
            override fun after(events: MutableList<out VFileEvent>) {
                // Renames, moves and content changes all map to type 2.
                val changes = events.mapNotNull { event -> event.file?.let { FileEvent(it.url, event.changeType()) } }
                if (changes.isNotEmpty()) CopilotAgentProcessService.getInstance().sendNotification(DidChangeWatchedFiles(changes))
            }
        })
    }

    /** The LSP file change type: 1 created, 2 changed, 3 deleted. */
    private fun VFileEvent.changeType(): Int = when (this) {
        is VFileCreateEvent -> 1
        is VFileDeleteEvent -> 3
        else -> 2
    }

    private data class FileEvent(@SerializedName("uri") val uri: String, @SerializedName("type") val type: Int)

    private data class DidChangeWatchedFiles(@SerializedName("changes") val changes: List<FileEvent>) : JsonRpcCommand<Any> {
        override val commandName: String
            get() = "workspace/didChangeWatchedFiles"

        /**
         * The request is sent as a notification, which gets no reply, so Any is used as the
         * response type.
         */
        override val responseType: Class<Any>
            get() = Any::class.java
    }
}
