/*
 * Declares the callback for a file added as a chat reference. Callers go through the companion,
 * which passes the project and file to every subscriber of its topic on the application message
 * bus.
 */
package com.github.cyvotia.chat.references

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.github.cyvotia.platform.utils.events.ProjectLevelTopicRegistrar
import com.intellij.openapi.application.ApplicationManager

/**
 * A file is referenced in the project's chat input; the companion publishes it.
 */
interface ChatReferenceAdditionListener {
    fun onReferenceAddition(project: Project, virtualFile: VirtualFile)

    companion object : ProjectLevelTopicRegistrar<ChatReferenceAdditionListener>("copilot.chat.reference.add", ChatReferenceAdditionListener::class.java), ChatReferenceAdditionListener {
        // syncPublisher calls the subscribers on the caller's thread before returning.
        override fun onReferenceAddition(project: Project, virtualFile: VirtualFile) =
            ApplicationManager.getApplication().messageBus.syncPublisher(topic).onReferenceAddition(project, virtualFile)
    }
}
