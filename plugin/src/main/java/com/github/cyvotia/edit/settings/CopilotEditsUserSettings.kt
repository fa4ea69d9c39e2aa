/*
 * Keeps two per-user flags that turn off the warnings shown before accepting all or discarding all
 * edits, saved to copilotEditsUserSettings.xml. The platform calls getState to save the instance
 * itself and loadState to restore saved values into it. Callers get the single service instance
 * through getInstance.
 */
package com.github.cyvotia.edit.settings

import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.service
import com.intellij.util.xmlb.XmlSerializerUtil

@Service
@State(name = "CopilotEditsUserSettings", storages = [Storage("copilotEditsUserSettings.xml")])
class CopilotEditsUserSettings : PersistentStateComponent<CopilotEditsUserSettings> {
    var suppressAcceptAllWarning = false
    var suppressDiscardAllWarning = false

    override fun getState(): CopilotEditsUserSettings = this

    override fun loadState(state: CopilotEditsUserSettings) {
        // copyBean writes the loaded flags into this existing instance, so references already
        // obtained from getInstance see the restored values.
        XmlSerializerUtil.copyBean(state, this)
    }

    companion object {
        fun getInstance(): CopilotEditsUserSettings = service<CopilotEditsUserSettings>()
    }
}
