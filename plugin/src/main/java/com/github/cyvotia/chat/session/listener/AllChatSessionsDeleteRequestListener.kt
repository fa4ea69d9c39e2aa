/*
 * Declares the message-bus topic for deleting all chat sessions. The companion is also a listener,
 * so calling it publishes the request to every subscriber on the application message bus.
 */
package com.github.cyvotia.chat.session.listener

import com.intellij.openapi.project.Project
import com.github.cyvotia.platform.utils.events.ProjectLevelTopicRegistrar
import com.intellij.openapi.application.ApplicationManager

/**
 * The user deletes all sessions of the project; the companion publishes it.
 */
interface AllChatSessionsDeleteRequestListener {
    fun onSessionDeleteRequest(project: Project?)

    companion object : ProjectLevelTopicRegistrar<AllChatSessionsDeleteRequestListener>("copilot.chat.session.delete.all", AllChatSessionsDeleteRequestListener::class.java), AllChatSessionsDeleteRequestListener {
        // The bus is application-wide, so the project travels as an argument. syncPublisher runs
        // each subscriber on this thread before returning.
        override fun onSessionDeleteRequest(project: Project?) =
            ApplicationManager.getApplication().messageBus.syncPublisher(topic).onSessionDeleteRequest(project)
    }
}
