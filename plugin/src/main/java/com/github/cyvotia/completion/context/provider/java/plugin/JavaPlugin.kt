/*
 * Declares how Java context is read from a file. The check for the IDE's Java plugin is evaluated
 * once, when the companion loads. The factory always builds the JetBrains PSI implementation for a
 * project.
 */
package com.github.cyvotia.completion.context.provider.java.plugin

import com.github.cyvotia.completion.context.provider.java.JavaContextResult
import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.openapi.extensions.PluginId
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

interface JavaPlugin {
    companion object {
        private val installed =
            PluginManagerCore.isPluginInstalled(
                PluginId.getId("com.intellij.java")
            )

        fun isInstalled() = installed
    }

    fun getContextForFile(file: VirtualFile): JavaContextResult?
}

fun JavaPlugin(project: Project): JavaPlugin = JetBrainsJavaPlugin(project)
