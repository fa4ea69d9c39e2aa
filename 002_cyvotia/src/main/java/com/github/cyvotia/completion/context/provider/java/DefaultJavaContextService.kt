package com.github.cyvotia.completion.context.provider.java

import com.github.cyvotia.completion.context.provider.ContextItem
import com.github.cyvotia.completion.context.provider.java.plugin.JavaPlugin
import com.github.cyvotia.platform.utils.runWhenIndexReady
import com.github.cyvotia.platform.utils.runWhenInitialized
import com.github.cyvotia.platform.utils.subscribe
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.FileEditorManagerEvent
import com.intellij.openapi.fileEditor.FileEditorManagerListener
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.trySendBlocking

/**
 * Without a plugin, no listener is attached and every lookup returns null.
 */
private data class DefaultJavaContextService(
    private val scope: CoroutineScope,
    private val project: Project,
    private val plugin: JavaPlugin?,
) : JavaContextService {

    private var activeFile: ActiveFile? = null
    private var updateActiveFileJob: Job? = null

    init {
        plugin?.let { initFileListener() }
    }

    /**
     * The selected file is served from the cache, which may be Updating or up to 15 seconds old.
     * Other files are computed on each call.
     */
    override fun contextForFile(file: VirtualFile): JavaContextResult? {
        activeFile?.let {
            if (it.file == file) {
                return it.context
            }
        }
        return getContextForFile(file)
    }

    private fun initFileListener() {
        // The current selection is read after initialization, because no selectionChanged event
        // arrives for an editor that is already open.
        project.runWhenIndexReady {
            project.runWhenInitialized {
                FileEditorManager
                    .getInstance(project)
                    .selectedEditor
                    ?.file
                    ?.let {
                        setActiveFile(it)
                    }
            }

            project.subscribe(
                FileEditorManagerListener.FILE_EDITOR_MANAGER,
                object : FileEditorManagerListener {
                    override fun selectionChanged(event: FileEditorManagerEvent) {
                        // newFile is null when no editor is selected, which clears the cache.
                        setActiveFile(event.newFile)
                    }
                },
            )
        }
    }

    private fun setActiveFile(file: VirtualFile?) {
        // Only the current file keeps a refresh loop.
        updateActiveFileJob?.cancel()

        if (file == null) {
            activeFile = null
            return
        }

        // Publish an updating result first, then compute the context and refresh it every 15 seconds
        val updatesChannel = Channel<List<ContextItem>>(Int.MAX_VALUE)
        // Published before computing, so callers during the computation get the update channel.
        activeFile = ActiveFile(file, JavaContextResult.Updating(updatesChannel))

        val result = getContextForFile(file)
        if (result is JavaContextResult.Success) {
            // The channel is unbounded, so this send does not block. A failed send is ignored.
            runCatching { updatesChannel.trySendBlocking(result.context) }
        }
        // At most one item is sent. A null or non-Success result closes the channel empty.
        updatesChannel.close()
        activeFile?.context = result
        // The first refresh comes 15 seconds after the initial computation. The loop ends when the
        // next selection change cancels it.
        updateActiveFileJob = scope.launch {
            while (isActive) {
                delay(15.seconds)
                activeFile?.context = getContextForFile(file)
            }
        }
    }

    private fun getContextForFile(file: VirtualFile) = plugin?.getContextForFile(file)
}
