/*
 * Declares the callback for a reference chip leaving the chat input. The companion relays each
 * removal to the topic's subscribers on the application message bus, on the caller's thread,
 * before it returns.
 */
package com.github.cyvotia.chat.references

import com.github.cyvotia.platform.utils.events.ProjectLevelTopicRegistrar
import com.intellij.openapi.application.ApplicationManager

/**
 * A reference chip is removed from the chat input; the companion publishes it.
 */
interface ChatReferenceRemovalListener {
    fun onReferenceRemoval(referenceComponent: ReferenceComponent)

    companion object : ProjectLevelTopicRegistrar<ChatReferenceRemovalListener>("copilot.chat.reference.remove", ChatReferenceRemovalListener::class.java), ChatReferenceRemovalListener {
        override fun onReferenceRemoval(referenceComponent: ReferenceComponent) =
            ApplicationManager.getApplication().messageBus.syncPublisher(topic).onReferenceRemoval(referenceComponent)
    }
}
