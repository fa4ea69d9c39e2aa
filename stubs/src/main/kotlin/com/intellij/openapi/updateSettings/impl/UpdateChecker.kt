// Stand-in for the IntelliJ Platform's UpdateChecker, asked for the updates of a plugin: no plugin update server can
// be had here, so it answers that there is no update.
package com.intellij.openapi.updateSettings.impl

import com.intellij.openapi.extensions.PluginId
import com.intellij.openapi.progress.ProgressIndicator

object UpdateChecker {
    @JvmStatic
    fun getPluginUpdates(pluginId: PluginId, indicator: ProgressIndicator?): Collection<PluginDownloader> = emptyList()
}
