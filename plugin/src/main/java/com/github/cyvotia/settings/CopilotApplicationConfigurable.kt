/*
 * Builds a settings page whose form is rebuilt on every reset from the stored application state
 * and the update channel currently in effect. isModified compares a state built from the form with
 * the stored one, and the form's channel with the channel found among the plugin hosts. apply
 * replaces the stored state with that built state and swaps the channel repository in the update
 * hosts. createComponent calls reset, so the form exists before the first isModified or apply;
 * until then, and after disposeUIResources, isModified returns false and apply returns at once.
 */
package com.github.cyvotia.settings

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.updateSettings.impl.UpdateSettings
import java.awt.BorderLayout
import javax.swing.JComponent
import javax.swing.JPanel

/**
 * The plugin's page of the settings dialog: a [SettingsForm] filled from the application settings
 * and the update channel, written back to them when applied.
 */
class CopilotApplicationConfigurable : Configurable {
    private val panel = JPanel(BorderLayout())
    private var form: SettingsForm? = null

    override fun getDisplayName(): String = "Cyvotia"

    override fun createComponent(): JComponent = panel.also { reset() }

    /**
     * toState clones the stored state first, so fields the form does not edit keep their stored
     * values and only the edited ones can differ.
     */
    override fun isModified(): Boolean = form?.let { it.toState() != CopilotApplicationSettings.settings() || it.channel != channel() } ?: false

    override fun apply() {
        val form = form ?: return
        ApplicationManager.getApplication().getService(CopilotApplicationSettings::class.java).loadState(form.toState())
        val hosts = UpdateSettings.getInstance().storedPluginHosts
        // All channel repositories are removed before the chosen one is added, so at most one
        // channel host remains; Stable has no repository, so choosing it leaves only the hosts
        // that belong to no channel.
        hosts.removeAll(UpdateChannel.values().mapNotNull { it.repository })
        form.channel.repository?.let(hosts::add)
    }

    /** Builds the form anew, since it reads the values it shows when it is built. */
    override fun reset() {
        val state = CopilotApplicationSettings.settings()
        val form = SettingsForm(
            isAutoShowCompletionsEnabled = state.enableCompletions,
            isShowIdeCompletionsSideBySideEnabled = state.isShowIdeCompletions,
            colorForCompletions = state.inlayTextColor,
            isScreenReaderEnabled = state.enableScreenReader,
            channel = channel(),
            isCheckForPluginUpdatesEnabled = state.checkForUpdate,
            languageAllowList = state.languageAllowList,
            kerberosServicePrincipal = state.kerberosServicePrincipal,
            authenticationProvider = state.authenticationProvider,
            preferredAccount = state.preferredAccount,
            fetchStrategy = state.fetchStrategy,
            chatNaturalLanguage = state.chatNaturalLanguage,
            inlineGutterIconEnabled = state.inlineChatGutterIcon,
            selectedCompletionModel = state.selectedCompletionModel,
        )
        this.form = form
        panel.removeAll()
        panel.add(form, BorderLayout.CENTER)
        panel.revalidate()
    }

    override fun disposeUIResources() {
        form = null
        panel.removeAll()
    }

    /**
     * Only channels with a repository are matched, so Stable is chosen only as the fallback when
     * no channel repository is among the stored hosts.
     */
    private fun channel(): UpdateChannel =
        UpdateChannel.values().firstOrNull { it.repository != null && it.repository in UpdateSettings.getInstance().storedPluginHosts } ?: UpdateChannel.Stable

    private fun SettingsForm.toState(): CopilotApplicationState = CopilotApplicationSettings.settings().clone().also {
        it.enableCompletions = isAutoShowCompletionsEnabled
        it.isShowIdeCompletions = isShowIdeCompletionsSideBySideEnabled
        it.inlayTextColor = colorForCompletions
        it.enableScreenReader = isScreenReaderEnabled
        it.checkForUpdate = isCheckForPluginUpdatesEnabled
        it.languageAllowList = languageAllowList
        it.kerberosServicePrincipal = kerberosServicePrincipal
        it.authenticationProvider = authenticationProvider
        it.preferredAccount = preferredAccount
        it.fetchStrategy = fetchStrategy
        it.chatNaturalLanguage = chatNaturalLanguage
        it.inlineChatGutterIcon = inlineGutterIconEnabled
        it.selectedCompletionModel = selectedCompletionModel
    }
}
