// Stand-in for the host IDE's RunContentManager: the project's run contents (this host shows none).
package com.intellij.execution.ui

import com.intellij.openapi.project.Project

class RunContentManager(val project: Project) {
    companion object {
        @JvmStatic
        fun getInstance(project: Project): RunContentManager = project.getService(RunContentManager::class.java)
    }
}
