package com.github.cyvotia.platform.utils

import com.intellij.openapi.application.PathManager
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem

/** Opens the IDE's log file, idea.log, in an editor of the project. */
fun Project.openIdeaLog() {
    val log = LocalFileSystem.getInstance().refreshAndFindFileByPath(PathManager.getLogPath() + "/idea.log") ?: return
    FileEditorManager.getInstance(this).openFile(log, true)
}
