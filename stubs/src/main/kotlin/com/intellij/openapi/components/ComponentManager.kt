// Stand-in for the IntelliJ Platform's ComponentManager: the holder of services and of a message bus
// (the Application and each Project).
package com.intellij.openapi.components

import com.intellij.util.messages.MessageBus

interface ComponentManager {
    val messageBus: MessageBus

    fun <T> getService(serviceClass: Class<T>): T
}
