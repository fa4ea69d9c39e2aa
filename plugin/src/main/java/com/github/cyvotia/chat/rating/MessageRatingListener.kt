/*
 * Declares the callback for a rated chat message. The companion is itself a listener: its onRating
 * forwards the message to the topic's synchronous publisher on the application message bus.
 */
package com.github.cyvotia.chat.rating

import com.github.cyvotia.chat.message.ChatMessage
import com.github.cyvotia.platform.utils.events.ProjectLevelTopicRegistrar
import com.intellij.openapi.application.ApplicationManager

/**
 * The user rates an answer; the companion publishes it.
 */
interface MessageRatingListener {
    fun onRating(chatMessage: ChatMessage)

    companion object : ProjectLevelTopicRegistrar<MessageRatingListener>("copilot.chat.rating", MessageRatingListener::class.java), MessageRatingListener {
        override fun onRating(chatMessage: ChatMessage) =
            ApplicationManager.getApplication().messageBus.syncPublisher(topic).onRating(chatMessage)
    }
}
