package com.github.cyvotia.edit.workingSet

import com.github.cyvotia.platform.utils.events.ProjectLevelTopicRegistrar
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

/**
 * A file is to be added to the working set of the project's edit session. The companion is also
 * the publisher.
 */
interface EditFileInWorkingSetAdditionListener {
    fun onWorkingSetAddition(project: Project, virtualFile: VirtualFile)

    companion object : ProjectLevelTopicRegistrar<EditFileInWorkingSetAdditionListener>(
        "copilot.edit.workingSet.addition",
        EditFileInWorkingSetAdditionListener::class.java
    ), EditFileInWorkingSetAdditionListener {
        override fun onWorkingSetAddition(project: Project, virtualFile: VirtualFile) {
            ApplicationManager.getApplication().messageBus.syncPublisher(topic).onWorkingSetAddition(project, virtualFile)
        }
    }
}
