// Stand-in for the IntelliJ Platform's project implementation: a folder (basePath) with a service container and
// a message bus that also hears what is published on the application's bus.
package com.intellij.openapi.project

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.ServiceContainer
import com.intellij.openapi.util.Disposer
import com.intellij.util.messages.MessageBus

class ProjectImpl(override val basePath: String?, override val name: String, override val isDefault: Boolean = false) :
    Project {
    private val services = ServiceContainer(this)

    override val messageBus = MessageBus(ApplicationManager.getApplication().messageBus)
    override var isInitialized = false
        internal set
    override val isDisposed: Boolean get() = Disposer.isDisposed(this)

    override fun <T> getService(serviceClass: Class<T>): T = services.get(serviceClass)

    override fun dispose() {
        services.dispose()
        messageBus.dispose()
    }

    override fun toString() = "Project '$name' ($basePath)"
}
