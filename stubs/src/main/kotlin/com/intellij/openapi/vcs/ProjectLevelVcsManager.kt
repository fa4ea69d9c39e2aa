// Stand-in for the host IDE's ProjectLevelVcsManager: version control needs no start-up here, so tasks run at once.
package com.intellij.openapi.vcs

import com.intellij.openapi.project.Project

class ProjectLevelVcsManager(private val project: Project) {
    fun runAfterInitialization(runnable: Runnable) = runnable.run()

    companion object {
        @JvmStatic
        fun getInstance(project: Project): ProjectLevelVcsManager = project.getService(ProjectLevelVcsManager::class.java)
    }
}
