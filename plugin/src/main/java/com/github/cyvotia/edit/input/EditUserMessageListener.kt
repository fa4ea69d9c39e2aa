/*
 * Declares the listener for user messages in an edit session. Its companion also implements
 * MessageListener, so calling onUserMessage on the companion rebroadcasts the call to the topic's
 * subscribers.
 */
package com.github.cyvotia.edit.input

import com.github.cyvotia.edit.session.EditSession
import com.github.cyvotia.platform.utils.events.ProjectLevelTopicRegistrar
import com.intellij.openapi.application.ApplicationManager

interface EditUserMessageListener {
    fun onUserMessage(content: String, editSession: EditSession, model: String?)

    companion object : ProjectLevelTopicRegistrar<EditUserMessageListener>(
        "copilot.edit.message",
        EditUserMessageListener::class.java
    ), MessageListener {
        override fun onUserMessage(content: String, editSession: EditSession, model: String?) {
            // syncPublisher runs the subscribers on the calling thread before returning, using the
            // application-level bus.
            ApplicationManager.getApplication().messageBus.syncPublisher(topic)
                .onUserMessage(content, editSession, model)
        }
    }
}
