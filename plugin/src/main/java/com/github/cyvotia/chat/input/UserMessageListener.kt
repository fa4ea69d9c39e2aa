/*
 * Declares the topic copilot.chat.message for sent questions. The companion is both the topic
 * registrar and a listener, so calling UserMessageListener.onUserMessage publishes the call on the
 * application message bus.
 */
package com.github.cyvotia.chat.input

import com.github.cyvotia.chat.conversation.agent.rpc.ConfirmationResponse
import com.github.cyvotia.chat.message.ChatFollowUp
import com.github.cyvotia.chat.session.ChatSession
import com.github.cyvotia.platform.utils.events.ProjectLevelTopicRegistrar
import com.intellij.openapi.application.ApplicationManager

/**
 * The user sends a question in a session; the companion publishes it.
 */
interface UserMessageListener {
    /**
     * followUp, confirmation, ignoredSkills and model may be null; they are passed on unchanged.
     */
    fun onUserMessage(content: String, chatSession: ChatSession, followUp: ChatFollowUp?, confirmation: ConfirmationResponse?, ignoredSkills: List<String>?, model: String?)

    companion object : ProjectLevelTopicRegistrar<UserMessageListener>("copilot.chat.message", UserMessageListener::class.java), UserMessageListener {
        // syncPublisher delivers the call to every subscriber on the calling thread before it
        // returns.
        override fun onUserMessage(content: String, chatSession: ChatSession, followUp: ChatFollowUp?, confirmation: ConfirmationResponse?, ignoredSkills: List<String>?, model: String?) =
            ApplicationManager.getApplication().messageBus.syncPublisher(topic).onUserMessage(content, chatSession, followUp, confirmation, ignoredSkills, model)
    }
}
