// Stand-in for the IntelliJ Platform's ProjectActivity: work run (in a coroutine) after a project opens.
package com.intellij.openapi.startup

import com.intellij.openapi.project.Project

interface ProjectActivity {
    suspend fun execute(project: Project)
}
