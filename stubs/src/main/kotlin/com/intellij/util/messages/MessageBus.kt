// Stand-in for the IntelliJ Platform's MessageBus: syncPublisher(topic) returns a proxy that calls the handler of
// every connection subscribed to the topic, here and on child buses (a project's bus is a child of the
// application's). A failing handler is logged and the others still run.
package com.intellij.util.messages

import com.intellij.openapi.Disposable
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.Disposer
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList

class MessageBus(private val parent: MessageBus? = null) {
    private val connections = CopyOnWriteArrayList<Connection>()
    private val children = CopyOnWriteArrayList<MessageBus>()

    init {
        parent?.children?.add(this)
    }

    fun connect(): MessageBusConnection = Connection().also { connections += it }

    fun connect(parentDisposable: Disposable): MessageBusConnection =
        connect().also { Disposer.register(parentDisposable, it) }

    /**
     * A new proxy is built on each call, whereas the platform's bus reuses one publisher per
     * topic.
     */
    @Suppress("UNCHECKED_CAST")
    fun <L> syncPublisher(topic: Topic<L>): L =
        Proxy.newProxyInstance(topic.listenerClass.classLoader, arrayOf(topic.listenerClass)) { proxy, method, args ->
            when (method.name) {
                "equals" -> proxy === args?.get(0)
                "hashCode" -> System.identityHashCode(proxy)
                "toString" -> "publisher of $topic"
                else -> {
                    // Child buses are reached for every topic, whereas the platform's bus reaches
                    // them only for topics broadcast to children, which is its default.
                    for (handler in handlers(topic)) {
                        try {
                            method.invoke(handler, *(args ?: emptyArray()))
                        } catch (e: InvocationTargetException) {
                            LOG.warn("Listener of $topic failed", e.targetException)
                        }
                    }
                    null
                }
            }
        } as L

    private fun handlers(topic: Topic<*>): List<Any> =
        connections.flatMap { c -> c.subscriptions.filter { it.first == topic }.map { it.second } } +
            children.flatMap { it.handlers(topic) }

    fun dispose() {
        parent?.children?.remove(this)
        connections.clear()
    }

    private inner class Connection : MessageBusConnection {
        val subscriptions = CopyOnWriteArrayList<Pair<Topic<*>, Any>>()

        override fun <L> subscribe(topic: Topic<L>, handler: L) {
            subscriptions += topic to handler as Any
        }

        override fun disconnect() {
            connections.remove(this)
        }

        override fun dispose() = disconnect()
    }

    private companion object {
        val LOG = Logger.getInstance(MessageBus::class.java)
    }
}
