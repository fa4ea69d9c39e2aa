/*
 * Declares the message-bus topic for showing a stored chat session. The companion is also a
 * listener, so calling it publishes the request on the application message bus.
 */
package com.github.cyvotia.chat.session.listener

import com.intellij.openapi.project.Project
import com.github.cyvotia.chat.session.ChatSession
import com.github.cyvotia.platform.utils.events.ProjectLevelTopicRegistrar
import com.intellij.openapi.application.ApplicationManager

/**
 * The user picks a session of the history to show; the companion publishes it.
 */
interface ChatSessionLoadRequestListener {
    fun onSessionLoadRequest(project: Project?, chatSession: ChatSession)

    companion object : ProjectLevelTopicRegistrar<ChatSessionLoadRequestListener>("copilot.chat.session.load", ChatSessionLoadRequestListener::class.java), ChatSessionLoadRequestListener {
        // Subscribers are called synchronously on this thread before this returns. The project is
        // passed along because the bus is application-wide, not per project.
        override fun onSessionLoadRequest(project: Project?, chatSession: ChatSession) =
            ApplicationManager.getApplication().messageBus.syncPublisher(topic).onSessionLoadRequest(project, chatSession)
    }
}
