// Stand-in part of the IntelliJ Platform's service model: creates each service on first use, one per container.
// The class created is the implementation that plugin.xml names for the requested class (see the launcher), else
// the class itself; its constructor may take the container's Project and/or a CoroutineScope (Kotlin parameters
// with defaults may be left out). A Kotlin object is used as is. An application service gets its stored state (StateStore).
package com.intellij.openapi.components

import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.jvm.jvmErasure
import kotlin.reflect.jvm.isAccessible

class ServiceContainer(private val project: Project?) {
    private val instances = ConcurrentHashMap<Class<*>, Any>()
    private val locks = ConcurrentHashMap<Class<*>, Any>() // one per service, so creating one never waits for another
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    fun <T> get(serviceClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return (instances[serviceClass] ?: synchronized(locks.computeIfAbsent(serviceClass) { Any() }) {
            instances[serviceClass] ?: create(serviceClass).also { if (project == null) StateStore.load(it); instances[serviceClass] = it }
        }) as T
    }

    private fun create(serviceClass: Class<*>): Any {
        val name = (if (project != null) projectServices[serviceClass.name] else null)
            ?: appServices[serviceClass.name] ?: projectServices[serviceClass.name]
        val cls = if (name == null) serviceClass else Class.forName(name, true, serviceClass.classLoader)
        runCatching { return cls.getField("INSTANCE").get(null) }
        val args = mapOf<Class<*>, Any?>(Project::class.java to project, CoroutineScope::class.java to scope)
        if (cls.isAnnotationPresent(Metadata::class.java)) {
            // Kotlin: parameters with defaults may be left out
            val ctor = cls.kotlin.constructors.filter { c ->
                c.parameters.all { it.isOptional || args[it.type.jvmErasure.java] != null }
            }.maxByOrNull { it.parameters.size } ?: error("No constructor to create service $cls")
            ctor.isAccessible = true
            return ctor.callBy(ctor.parameters.filter { args[it.type.jvmErasure.java] != null }
                .associateWith { args[it.type.jvmErasure.java] })
        }
        val ctor = cls.declaredConstructors.filter { c -> c.parameterTypes.all { args[it] != null } }
            .maxByOrNull { it.parameterCount } ?: error("No constructor to create service $cls")
        ctor.isAccessible = true
        return ctor.newInstance(*ctor.parameterTypes.map { args[it] }.toTypedArray())
    }

    fun dispose() {
        scope.cancel()
        instances.values.filterIsInstance<com.intellij.openapi.Disposable>().forEach { com.intellij.openapi.util.Disposer.dispose(it) }
        instances.clear()
    }

    companion object {
        /** Service class name -> implementation class name, as plugin.xml declares them. */
        @JvmField val appServices = ConcurrentHashMap<String, String>()
        @JvmField val projectServices = ConcurrentHashMap<String, String>()
    }
}
