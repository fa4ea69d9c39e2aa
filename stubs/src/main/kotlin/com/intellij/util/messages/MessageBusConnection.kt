// Stand-in for the IntelliJ Platform's MessageBusConnection: the subscriptions of one client of a MessageBus.
package com.intellij.util.messages

import com.intellij.openapi.Disposable

interface MessageBusConnection : Disposable {
    fun <L> subscribe(topic: Topic<L>, handler: L)
    fun disconnect()
}
