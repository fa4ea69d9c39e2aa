/*
 * Lists the open projects and registers callbacks for projects opening and closing on the
 * application's message bus.
 */
package com.github.cyvotia.platform.utils

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.project.ProjectManagerListener

/**
 * The open projects and their opening and closing.
 */
class PlatformProjectService {
    /**
     * This is a copy, so projects opened or closed later do not change a list already taken.
     */
    val allProjects: List<Project>
        get() = ProjectManager.getInstance().openProjects.toList()

    /**
     * Each call opens a new connection with no parent disposable. The connection is not returned,
     * so the listener stays subscribed for as long as the bus lives.
     */
    fun onProjectOpened(listener: (Project) -> Unit) {
        ApplicationManager.getApplication().messageBus.connect().subscribe(ProjectManager.TOPIC, object : ProjectManagerListener {
            override fun projectOpened(project: Project) = listener(project)
        })
    }

    /**
     * As with onProjectOpened, the listener runs for every project that closes.
     */
    fun onProjectClosed(listener: (Project) -> Unit) {
        ApplicationManager.getApplication().messageBus.connect().subscribe(ProjectManager.TOPIC, object : ProjectManagerListener {
            override fun projectClosed(project: Project) = listener(project)
        })
    }
}
