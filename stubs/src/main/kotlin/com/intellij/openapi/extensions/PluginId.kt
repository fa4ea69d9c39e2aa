// Stand-in for the IntelliJ Platform's PluginId: the id of a plugin.
package com.intellij.openapi.extensions

data class PluginId private constructor(val idString: String) {
    companion object {
        @JvmStatic
        fun getId(idString: String): PluginId = PluginId(idString)
    }
}
