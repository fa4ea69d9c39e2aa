// Stand-in for the IntelliJ Platform's StartupManager: runs tasks once its project is open.
package com.intellij.openapi.startup

import com.intellij.openapi.project.Project
import java.util.concurrent.CopyOnWriteArrayList

class StartupManager private constructor(private val project: Project) {
    private val pending = CopyOnWriteArrayList<Runnable>()

    fun runAfterOpened(runnable: Runnable) {
        if (project.isInitialized) runnable.run() else pending += runnable
    }

    /** Called by ProjectManager when the project is open. */
    fun projectOpened() {
        pending.forEach { it.run() }
        pending.clear()
    }

    companion object {
        @JvmStatic
        fun getInstance(project: Project): StartupManager = project.getService(StartupManager::class.java)
    }
}
