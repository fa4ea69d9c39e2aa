package com.github.cyvotia.chat.session.listener

import com.github.cyvotia.platform.utils.events.ProjectLevelTopicRegistrar
import com.intellij.openapi.project.Project

/**
 * A new chat session is asked for in the project.
 */
interface ChatSessionCreateRequestListener {
    fun onSessionCreateRequest(project: Project?)

    companion object : ProjectLevelTopicRegistrar<ChatSessionCreateRequestListener>(
        "copilot.chat.session.create",
        ChatSessionCreateRequestListener::class.java,
    ) {
        val TOPIC = topic
    }
}
