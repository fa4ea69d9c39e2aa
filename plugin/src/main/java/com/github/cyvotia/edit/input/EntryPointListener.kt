/*
 * Declares the entry-point listener. Its companion implements CopilotEntryPointListener by
 * forwarding each onEntryPoint call, with the nullable project passed unchanged, to the topic's
 * subscribers on the application message bus.
 */
package com.github.cyvotia.edit.input

import com.github.cyvotia.platform.utils.events.ProjectLevelTopicRegistrar
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project

interface EntryPointListener {
    fun onEntryPoint(content: String, project: Project?)

    companion object : ProjectLevelTopicRegistrar<EntryPointListener>(
        "copilot.edit.entrypoint",
        EntryPointListener::class.java
    ), CopilotEntryPointListener {
        override fun onEntryPoint(content: String, project: Project?) {
            ApplicationManager.getApplication().messageBus.syncPublisher(topic).onEntryPoint(content, project)
        }
    }
}
