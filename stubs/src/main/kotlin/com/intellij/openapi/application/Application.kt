// Stand-in for the IntelliJ Platform's Application: the one application, on Swing. invokeLater runs on the EDT,
// executeOnPooledThread on a pool of daemon threads, read actions run directly; services are created on first use
// (with their stored state, see StateStore), and saveSettings() stores the state of each.
package com.intellij.openapi.application

import com.intellij.openapi.components.ComponentManager
import com.intellij.openapi.components.ServiceContainer
import com.intellij.openapi.components.StateStore
import com.intellij.openapi.util.Computable
import com.intellij.util.messages.MessageBus
import java.awt.EventQueue
import java.awt.GraphicsEnvironment
import java.util.concurrent.Executors
import java.util.concurrent.Future

class Application internal constructor() : ComponentManager {
    private val services = ServiceContainer(null)
    private val pool = Executors.newCachedThreadPool { Thread(it, "ApplicationPool").apply { isDaemon = true } }

    override val messageBus = MessageBus()

    val isHeadlessEnvironment: Boolean get() = GraphicsEnvironment.isHeadless()
    val isUnitTestMode: Boolean get() = false
    val isDispatchThread: Boolean get() = EventQueue.isDispatchThread()

    override fun <T> getService(serviceClass: Class<T>): T = services.get(serviceClass)

    fun invokeLater(runnable: Runnable) = EventQueue.invokeLater(runnable)

    fun invokeAndWait(runnable: Runnable) = if (isDispatchThread) runnable.run() else EventQueue.invokeAndWait(runnable)

    fun executeOnPooledThread(action: Runnable): Future<*> = pool.submit(action)

    fun <T> runReadAction(computation: Computable<T>): T = computation.compute()

    fun saveSettings() = StateStore.saveAll()
}
