package com.github.cyvotia.chat.input

import com.intellij.openapi.project.Project
import com.github.cyvotia.platform.utils.events.ProjectLevelTopicRegistrar
import com.intellij.openapi.application.ApplicationManager

/**
 * An entry point outside the chat (an editor action, say) asks a question in the project's chat; the companion publishes it.
 */
interface EntryPointListener {
    fun onEntryPoint(content: String, project: Project?)

    companion object : ProjectLevelTopicRegistrar<EntryPointListener>("copilot.chat.entrypoint", EntryPointListener::class.java), EntryPointListener {
        override fun onEntryPoint(content: String, project: Project?) =
            ApplicationManager.getApplication().messageBus.syncPublisher(topic).onEntryPoint(content, project)
    }
}
