package com.github.cyvotia.chat.conversation.agent.context.skill.editor.files

import com.github.cyvotia.platform.utils.ProjectUtils
import com.github.cyvotia.platform.utils.getUri
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.FileEditorManagerEvent
import com.intellij.openapi.fileEditor.FileEditorManagerListener
import com.intellij.openapi.project.Project
import java.time.Instant
import java.util.concurrent.ConcurrentHashMap

/**
 * The files open in the editors of the current project, most recently selected first; a file
 * counts as opened when first seen and as active when its editor was last selected.
 */
class RecentFilesService {
    /**
     * Null when no project is open.
     */
    fun getRecentFiles(): List<RecentFile>? {
        val project = ProjectUtils.getBestProject() ?: return null
        val times = track(project)
        val now = Instant.now()
        return FileEditorManager.getInstance(project).openFiles.map { file ->
            val uri = file.getUri()
            val opened = times.opened.getOrPut(uri) { now }
            RecentFile(uri, opened, times.active[uri] ?: opened, null)
        }.sortedByDescending { it.activeAt }
    }

    private class Times {
        val opened = ConcurrentHashMap<String, Instant>()
        val active = ConcurrentHashMap<String, Instant>()
    }

    private companion object {
        val projects = ConcurrentHashMap<Project, Times>()

        fun track(project: Project): Times = projects.computeIfAbsent(project) {
            Times().also { times ->
                project.messageBus.connect().subscribe(FileEditorManagerListener.FILE_EDITOR_MANAGER, object : FileEditorManagerListener {
                    override fun selectionChanged(event: FileEditorManagerEvent) {
                        val uri = event.newFile?.getUri() ?: return
                        val now = Instant.now()
                        times.opened.putIfAbsent(uri, now)
                        times.active[uri] = now
                    }
                })
            }
        }
    }
}
