// Stand-in for the IntelliJ Platform's UpdateSettings: the custom plugin repositories that plugin updates come from,
// stored with the host's update settings.
package com.intellij.openapi.updateSettings.impl

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage

@State(name = "UpdatesConfigurable", storages = [Storage("updates.xml")])
class UpdateSettings : PersistentStateComponent<UpdateSettings> {
    val storedPluginHosts: MutableList<String> = java.util.concurrent.CopyOnWriteArrayList()

    override fun getState(): UpdateSettings = this

    override fun loadState(state: UpdateSettings) {
        storedPluginHosts.clear()
        storedPluginHosts += state.storedPluginHosts
    }

    companion object {
        @JvmStatic
        fun getInstance(): UpdateSettings = ApplicationManager.getApplication().getService(UpdateSettings::class.java)
    }
}
