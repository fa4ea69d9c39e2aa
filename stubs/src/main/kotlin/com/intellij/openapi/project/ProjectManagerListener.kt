// Stand-in for the IntelliJ Platform's ProjectManagerListener: hears projects open and close (ProjectManager.TOPIC).
package com.intellij.openapi.project

interface ProjectManagerListener {
    fun projectOpened(project: Project) {}
    fun projectClosed(project: Project) {}
}
