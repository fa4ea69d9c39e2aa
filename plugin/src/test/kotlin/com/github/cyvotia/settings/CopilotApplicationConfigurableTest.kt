/*
 * Drives the settings page inside a whole SettingsDialog. It reads the completion model list,
 * turns off the update check, moves the update channel to Nightly and turns off the kotlin row of
 * the language table. It then follows the proxy link, presses OK and checks that each change
 * reached the stored settings. The update check and plugin hosts are application-wide, so the
 * AfterEach resets them for later tests.
 */
package com.github.cyvotia.settings

import com.github.cyvotia.CopilotBundleEx
import com.github.cyvotia.chat.window.find
import com.intellij.launcher.PluginXml
import com.intellij.lang.Language
import com.intellij.openapi.options.ex.SettingsDialog
import com.intellij.openapi.updateSettings.impl.UpdateSettings
import com.intellij.openapi.ui.ComboBox
import com.intellij.ui.components.ActionLink
import com.intellij.ui.components.JBCheckBox
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import javax.swing.JButton
import javax.swing.JList
import javax.swing.JTable

class CopilotApplicationConfigurableTest {
    @AfterEach
    fun restore() {
        CopilotApplicationSettings.settings().checkForUpdate = true
        UpdateSettings.getInstance().storedPluginHosts.clear()
    }

    @Test
    fun `the settings dialog shows the page with the server's completion models, opens the pages it links to, and applies what the user changes`() {
        PluginXml.register()
        // Creating the language registers it, so the language table gains a row whose id is
        // kotlin.
        Language("kotlin")
        val dialog = SettingsDialog()

        // The model combo is the one showing the server's model name; one item means the server
        // offered exactly one.
        val models = dialog.find<ComboBox<*>>().single { it.selectedItem == "Stand-in completion model" }
        assertEquals(1, models.itemCount)
        val checkForUpdates = dialog.find<JBCheckBox>().single { it.text == CopilotBundleEx.ApplicationConfigurable.checkForUpdatesLabel }
        assertTrue(checkForUpdates.isSelected)
        checkForUpdates.isSelected = false
        // The channel combo is found by its current value Stable, then switched to Nightly.
        dialog.find<ComboBox<*>>().single { it.selectedItem == UpdateChannel.Stable }.selectedItem = UpdateChannel.Nightly
        val languages = dialog.find<JTable>().single()
        // Column 1 holds the language id and column 0 its enabled flag; the kotlin row is found by
        // id and then switched off.
        val kotlin = (0 until languages.rowCount).single { languages.getValueAt(it, 1) == "kotlin" }
        languages.setValueAt(false, kotlin, 0)
        dialog.find<ActionLink>().single { it.text == CopilotBundleEx.ApplicationConfigurable.proxyLink }.doClick()
        // Following the proxy link selects the HTTP Proxy page in the dialog's page list.
        assertEquals("HTTP Proxy", dialog.find<JList<*>>().single().selectedValue)

        // Pressing OK applies the page; the values are read back only after it.
        dialog.find<JButton>().single { it.text == "OK" }.doClick()
        val settings = CopilotApplicationSettings.settings()
        assertFalse(settings.checkForUpdate)
        // The model is stored under its id, not the name the combo showed.
        assertEquals("stand-in-completion", settings.selectedCompletionModel)
        assertFalse(settings.languageAllowList.isEnabled("kotlin"))
        // The channel is stored as its repository in the platform's plugin hosts.
        assertEquals(listOf(UpdateChannel.Nightly.repository), UpdateSettings.getInstance().storedPluginHosts)
    }
}
