package com.github.cyvotia.settings

import com.github.cyvotia.CopilotBundleEx
import com.intellij.lang.Language
import com.intellij.openapi.updateSettings.impl.UpdateSettings
import com.intellij.openapi.ui.ComboBox
import com.intellij.ui.components.JBCheckBox
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.awt.Component
import java.awt.Container
import javax.swing.JTable

class CopilotApplicationConfigurableTest {
    @AfterEach
    fun restore() {
        CopilotApplicationSettings.settings().checkForUpdate = true
        UpdateSettings.getInstance().storedPluginHosts.clear()
    }

    private fun Container.all(): List<Component> = components.flatMap { listOf(it) + ((it as? Container)?.all() ?: emptyList()) }

    private inline fun <reified T> Container.find(): List<T> = all().filterIsInstance<T>()

    @Test
    fun `the page shows the settings and the server's completion models, and applies what the user changes`() {
        val configurable = CopilotApplicationConfigurable()
        Language("kotlin")
        val form = configurable.createComponent()!! as Container

        val models = form.find<ComboBox<*>>().single { it.selectedItem == "Stand-in completion model" }
        assertEquals(1, models.itemCount)
        val checkForUpdates = form.find<JBCheckBox>().single { it.text == CopilotBundleEx.ApplicationConfigurable.checkForUpdatesLabel }
        assertTrue(checkForUpdates.isSelected)
        checkForUpdates.isSelected = false
        form.find<ComboBox<*>>().single { it.selectedItem == UpdateChannel.Stable }.selectedItem = UpdateChannel.Nightly
        val languages = form.find<JTable>().single()
        val kotlin = (0 until languages.rowCount).single { languages.getValueAt(it, 1) == "kotlin" }
        languages.setValueAt(false, kotlin, 0)
        assertTrue(configurable.isModified())

        configurable.apply()
        val settings = CopilotApplicationSettings.settings()
        assertFalse(settings.checkForUpdate)
        assertEquals("stand-in-completion", settings.selectedCompletionModel)
        assertFalse(settings.languageAllowList.isEnabled("kotlin"))
        assertEquals(listOf(UpdateChannel.Nightly.repository), UpdateSettings.getInstance().storedPluginHosts)
        assertFalse(configurable.isModified())
    }
}
