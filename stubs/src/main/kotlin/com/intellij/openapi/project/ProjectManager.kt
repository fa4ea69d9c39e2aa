// Stand-in for the IntelliJ Platform's ProjectManager: the opened projects and a default (folderless) project.
package com.intellij.openapi.project

import com.intellij.openapi.startup.StartupManager
import com.intellij.openapi.util.Disposer
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

class ProjectManager private constructor() {
    private val projects = CopyOnWriteArrayList<Project>()

    val openProjects: Array<Project> get() = projects.toTypedArray()
    val defaultProject: Project by lazy { ProjectImpl(null, "Default", true) }

    /** Opens the folder at [filePath] as a project: it counts as open, then the after-open tasks run. */
    fun loadAndOpenProject(filePath: String): Project {
        val dir = File(filePath).absoluteFile
        val project = ProjectImpl(dir.path, dir.name)
        projects += project
        project.isInitialized = true
        StartupManager.getInstance(project).projectOpened()
        return project
    }

    fun closeAndDispose(project: Project) {
        projects.remove(project)
        Disposer.dispose(project)
    }

    companion object {
        private val instance = ProjectManager()

        @JvmStatic
        fun getInstance(): ProjectManager = instance
    }
}
