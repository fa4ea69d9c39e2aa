/*
 * Holds the plugin's application state in memory and hands it to the platform for saving;
 * loadState swaps in the given object without copying it. settings() returns the live state object
 * itself, so writing to it changes the stored state, which is why the settings page clones it
 * before editing.
 */
package com.github.cyvotia.settings

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage

/**
 * The application service that keeps the plugin's [CopilotApplicationState], stored in cyvotia.xml.
 */
@State(name = "CopilotApplicationSettings", storages = [Storage("cyvotia.xml")])
class CopilotApplicationSettings : PersistentStateComponent<CopilotApplicationState> {
    private var settingsState = CopilotApplicationState()

    override fun getState(): CopilotApplicationState = settingsState

    override fun loadState(state: CopilotApplicationState) {
        settingsState = state
    }

    companion object {
        @JvmStatic
        fun settings(): CopilotApplicationState =
            ApplicationManager.getApplication().getService(CopilotApplicationSettings::class.java).getState()
    }
}
