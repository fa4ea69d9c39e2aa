// Stand-in for the IntelliJ Platform's PluginDownloader: a newer version of a plugin that can be installed.
package com.intellij.openapi.updateSettings.impl

import com.intellij.openapi.extensions.PluginId

class PluginDownloader(val id: PluginId, val pluginVersion: String?)
