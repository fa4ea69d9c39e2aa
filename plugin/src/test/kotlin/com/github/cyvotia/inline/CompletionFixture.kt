/*
 * Shared helpers for the inline tests: one writes files under a directory and opens it as a
 * project, the other opens one of its files and returns the selected text editor.
 */
package com.github.cyvotia.inline

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.vfs.LocalFileSystem
import java.io.File

/** A project on [dir] with the given files. */
fun openProject(dir: File, vararg files: Pair<String, String>): Project {
    files.forEach { (name, text) -> File(dir, name).apply { parentFile.mkdirs() }.writeText(text) }
    return ProjectManager.getInstance().loadAndOpenProject(dir.path)
}

/** Opens the project's file in a selected editor. */
fun openEditor(project: Project, name: String): Editor {
    val file = LocalFileSystem.getInstance().findFileByPath("${project.basePath}/$name")!!
    // Opened with focus, so it is the selected editor read on the next line.
    FileEditorManager.getInstance(project).openFile(file, true)
    return FileEditorManager.getInstance(project).selectedTextEditor!!
}
