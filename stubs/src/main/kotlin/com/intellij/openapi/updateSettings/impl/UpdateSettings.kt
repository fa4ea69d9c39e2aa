// Stand-in for the IntelliJ Platform's UpdateSettings: the custom plugin repositories that plugin updates come from.
package com.intellij.openapi.updateSettings.impl

import com.intellij.openapi.application.ApplicationManager

class UpdateSettings {
    val storedPluginHosts: MutableList<String> = java.util.concurrent.CopyOnWriteArrayList()

    companion object {
        @JvmStatic
        fun getInstance(): UpdateSettings = ApplicationManager.getApplication().getService(UpdateSettings::class.java)
    }
}
