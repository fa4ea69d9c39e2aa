/*
 * Declares the message-bus topic for deleting one chat session. The companion is also a listener,
 * so calling it publishes the request on the application message bus.
 */
package com.github.cyvotia.chat.session.listener

import com.intellij.openapi.project.Project
import com.github.cyvotia.chat.session.ChatSession
import com.github.cyvotia.platform.utils.events.ProjectLevelTopicRegistrar
import com.intellij.openapi.application.ApplicationManager

/**
 * The user deletes a session; the companion publishes it.
 */
interface ChatSessionDeleteRequestListener {
    fun onSessionDeleteRequest(project: Project?, chatSession: ChatSession)

    companion object : ProjectLevelTopicRegistrar<ChatSessionDeleteRequestListener>("copilot.chat.session.delete", ChatSessionDeleteRequestListener::class.java), ChatSessionDeleteRequestListener {
        // syncPublisher calls every subscriber on the calling thread, so each handler has run when
        // this returns. The project is passed along because the bus spans the whole application.
        override fun onSessionDeleteRequest(project: Project?, chatSession: ChatSession) =
            ApplicationManager.getApplication().messageBus.syncPublisher(topic).onSessionDeleteRequest(project, chatSession)
    }
}
