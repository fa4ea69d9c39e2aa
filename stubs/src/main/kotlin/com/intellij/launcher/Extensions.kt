// Stand-in for the IntelliJ Platform's extension points: the extensions plugin.xml declares, by tag name
// (e.g. "actionPromoter", "inline.completion.provider"), as created instances.
package com.intellij.launcher

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

object Extensions {
    private val byTag = ConcurrentHashMap<String, MutableList<Any>>()

    @JvmStatic
    fun add(tag: String, instance: Any) {
        byTag.computeIfAbsent(tag) { CopyOnWriteArrayList() }.add(instance)
    }

    @JvmStatic
    fun <T> get(tag: String): List<T> {
        @Suppress("UNCHECKED_CAST")
        return byTag[tag].orEmpty().toList() as List<T>
    }
}
