// Stand-in for the IntelliJ Platform's Configurable: a page of the settings dialog, which shows its component,
// resets it from the settings and applies it to them.
package com.intellij.openapi.options

import javax.swing.JComponent

interface Configurable {
    fun getDisplayName(): String = javaClass.simpleName
    fun createComponent(): JComponent? = null
    fun isModified(): Boolean = false
    fun apply() {}
    fun reset() {}
    fun disposeUIResources() {}
}
