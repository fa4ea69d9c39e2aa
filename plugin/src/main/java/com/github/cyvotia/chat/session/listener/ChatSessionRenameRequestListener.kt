/*
 * Declares the message-bus topic for renaming a chat session. The companion is also a listener, so
 * calling it publishes each rename, with its name source, synchronously on the application message
 * bus.
 */
package com.github.cyvotia.chat.session.listener

import com.intellij.openapi.project.Project
import com.github.cyvotia.chat.session.ChatSession
import com.github.cyvotia.chat.session.ChatSessionNameSource
import com.github.cyvotia.platform.utils.events.ProjectLevelTopicRegistrar
import com.intellij.openapi.application.ApplicationManager

/**
 * A session is renamed, by the user or from the assistant's title; the companion publishes it.
 */
interface ChatSessionRenameRequestListener {
    /**
     * Unlike the delete and load requests, project is non-null here. source lets subscribers keep
     * apart names the user chose and names that came from elsewhere.
     */
    fun onSessionRenameRequest(project: Project, chatSession: ChatSession, newName: String, source: ChatSessionNameSource)

    companion object : ProjectLevelTopicRegistrar<ChatSessionRenameRequestListener>("copilot.chat.session.rename", ChatSessionRenameRequestListener::class.java), ChatSessionRenameRequestListener {
        override fun onSessionRenameRequest(project: Project, chatSession: ChatSession, newName: String, source: ChatSessionNameSource) =
            ApplicationManager.getApplication().messageBus.syncPublisher(topic).onSessionRenameRequest(project, chatSession, newName, source)
    }
}
