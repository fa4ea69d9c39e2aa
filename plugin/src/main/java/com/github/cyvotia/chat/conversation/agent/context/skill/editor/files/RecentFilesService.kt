package com.github.cyvotia.chat.conversation.agent.context.skill.editor.files

import com.github.cyvotia.platform.utils.ProjectUtils
import com.github.cyvotia.platform.utils.getUri
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.FileEditorManagerEvent
import com.intellij.openapi.fileEditor.FileEditorManagerListener
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import java.awt.Point
import java.time.Instant
import java.util.concurrent.ConcurrentHashMap

/**
 * The files open in the editors of the current project, most recently selected first, with the part
 * their editor shows; a file counts as opened when first selected and as active when its editor was
 * last selected, as [Listener] hears it from the project's start.
 */
class RecentFilesService {
    fun getRecentFiles(): List<RecentFile> {
        val project = ProjectUtils.getBestProject()
        val times = times(project)
        val now = Instant.now()
        return FileEditorManager.getInstance(project).openFiles.map { file ->
            val uri = file.getUri()
            val opened = times.opened[uri] ?: now
            RecentFile(uri, opened, times.active[uri] ?: opened, visibleRange(project, file))
        }.sortedByDescending { it.activeAt }
    }

    private fun visibleRange(project: Project, file: VirtualFile): FileVisibleRange? {
        val editor = FileEditorManager.getInstance(project).getEditors(file).filterIsInstance<TextEditor>().firstOrNull()?.editor ?: return null
        val area = editor.scrollingModel.visibleArea
        val start = editor.xyToLogicalPosition(area.location)
        val end = editor.xyToLogicalPosition(Point(area.x + area.width, area.y + area.height))
        return FileVisibleRange(Position(start.line, start.column), Position(end.line, end.column))
    }

    /** Hears which editor of the project is selected (registered in plugin.xml as a project listener). */
    class Listener(private val project: Project) : FileEditorManagerListener {
        override fun selectionChanged(event: FileEditorManagerEvent) {
            val uri = event.newFile?.getUri() ?: return
            val now = Instant.now()
            times(project).opened.putIfAbsent(uri, now)
            times(project).active[uri] = now
        }
    }

    private class Times {
        val opened = ConcurrentHashMap<String, Instant>()
        val active = ConcurrentHashMap<String, Instant>()
    }

    private companion object {
        val projects = ConcurrentHashMap<Project, Times>()

        fun times(project: Project): Times = projects.computeIfAbsent(project) { Times() }
    }
}
