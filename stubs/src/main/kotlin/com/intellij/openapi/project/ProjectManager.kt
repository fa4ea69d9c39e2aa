// Stand-in for the IntelliJ Platform's ProjectManager: the opened projects and a default (folderless) project;
// opening and closing one is published on TOPIC.
package com.intellij.openapi.project

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.startup.StartupManager
import com.intellij.openapi.util.Disposer
import com.intellij.util.messages.Topic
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
        publisher().projectOpened(project)
        return project
    }

    fun closeAndDispose(project: Project) {
        projects.remove(project)
        publisher().projectClosed(project)
        Disposer.dispose(project)
    }

    private fun publisher() = ApplicationManager.getApplication().messageBus.syncPublisher(TOPIC)

    companion object {
        @JvmField
        val TOPIC = Topic("project events", ProjectManagerListener::class.java)

        private val instance = ProjectManager()

        @JvmStatic
        fun getInstance(): ProjectManager = instance
    }
}
