package com.github.cyvotia.platform.utils.events

import com.intellij.openapi.application.ApplicationManager
import com.intellij.util.messages.MessageBusConnection
import com.intellij.util.messages.Topic

/**
 * A topic of the application message bus whose events name the project they are about; the
 * companions of the listener interfaces extend it.
 */
open class ProjectLevelTopicRegistrar<T : Any>(topicName: String, listenerClass: Class<T>) {
    val topic: Topic<T> = Topic(topicName, listenerClass)

    /** Subscribes the listener until the returned connection is disconnected. */
    fun register(listener: T): MessageBusConnection =
        ApplicationManager.getApplication().messageBus.connect().also { it.subscribe(topic, listener) }
}
