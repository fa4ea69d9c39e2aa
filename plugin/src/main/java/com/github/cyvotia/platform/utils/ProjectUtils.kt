package com.github.cyvotia.platform.utils

import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager

object ProjectUtils {
    /**
     * The project of the focused component, else the first open project, else the default project.
     */
    fun getBestProject(): Project = ProjectManager.getInstance().getBestProject()
}
