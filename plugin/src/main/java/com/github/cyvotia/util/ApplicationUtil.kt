package com.github.cyvotia.util

import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager

object ApplicationUtil {
    /**
     * The first open project, or null when none is open.
     */
    fun findCurrentProject(): Project? = ProjectManager.getInstance().openProjects.firstOrNull()
}
