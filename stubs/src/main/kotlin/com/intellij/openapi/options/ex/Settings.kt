// Stand-in for the IntelliJ Platform's Settings: the settings dialog's pages. There is no settings dialog here,
// so no data context holds one and it has no pages.
package com.intellij.openapi.options.ex

import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.options.Configurable

class Settings private constructor(private val configurables: List<Configurable>) {
    fun <T : Configurable> find(type: Class<T>): T? = configurables.filterIsInstance(type).firstOrNull()

    fun select(configurable: Configurable) {}

    companion object {
        @JvmField
        val KEY = DataKey.create<Settings>("SettingsEditor")
    }
}
