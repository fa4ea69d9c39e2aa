// Stand-in for the IntelliJ Platform's Settings: the pages of the open settings dialog (SettingsDialog), which the
// components of a page find in their data context under KEY.
package com.intellij.openapi.options.ex

import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.options.Configurable

class Settings internal constructor(private val configurables: List<Configurable>, private val onSelect: (Configurable) -> Unit) {
    fun <T : Configurable> find(type: Class<T>): T? = configurables.filterIsInstance(type).firstOrNull()

    /** Shows the page of [configurable] in the dialog. */
    fun select(configurable: Configurable) = onSelect(configurable)

    companion object {
        @JvmField
        val KEY = DataKey.create<Settings>("SettingsEditor")
    }
}
