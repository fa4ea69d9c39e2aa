// Stand-in for the host IDE's PluginManagerCore: which plugins this host has. It has Java support (PSI on JavaParser)
// and the Git, GitHub and Terminal stand-ins, besides the plugins the launcher loaded.
package com.intellij.ide.plugins

import com.intellij.openapi.extensions.PluginId
import java.util.concurrent.ConcurrentHashMap

object PluginManagerCore {
    /** Ids of installed plugins; the launcher adds the id of each plugin it loads. */
    @JvmField
    val installed: MutableSet<String> = ConcurrentHashMap.newKeySet<String>().apply {
        addAll(listOf("com.intellij.java", "Git4Idea", "org.jetbrains.plugins.github", "org.jetbrains.plugins.terminal"))
    }

    @JvmStatic
    fun isPluginInstalled(id: PluginId): Boolean = id.idString in installed
}
