/*
 * Reads fixed UI texts from the messages.CopilotBundleEx resource bundle through one private
 * lookup and exposes them as plain values in nested objects, one object per part of the UI. Each
 * nested object reads all of its keys together when it is first used. The texts are returned as
 * stored, with no placeholder filling.
 */
package com.github.cyvotia

import java.util.ResourceBundle

/**
 * The texts of messages/CopilotBundleEx.properties, grouped by the part of the UI that shows them.
 */
object CopilotBundleEx {
    /**
     * Loaded when CopilotBundleEx is first used; getBundle throws if the bundle cannot be found,
     * so that error surfaces at that first use.
     */
    private val bundle = ResourceBundle.getBundle("messages.CopilotBundleEx")

    /**
     * Returns the text verbatim, unlike CopilotBundle.get, which passes it through MessageFormat,
     * so quotes and braces stay as written; a missing key makes getString throw
     * MissingResourceException.
     */
    private fun text(key: String): String = bundle.getString(key)

    /**
     * Every value below is read when this object is first accessed, so one missing key fails the
     * whole group, not only that label.
     */
    object ApplicationConfigurable {
        val generalGroup = text("applicationConfigurable.generalGroup")
        val settingsLink = text("applicationConfigurable.settingsLink")
        val proxyLink = text("applicationConfigurable.proxyLink")
        val copilotChatGroup = text("applicationConfigurable.copilotChatGroup")
        val copilotChatNaturalLanguageLabel = text("applicationConfigurable.copilotChatNaturalLanguageLabel")
        val copilotChatNaturalLanguageInformation = text("applicationConfigurable.copilotChatNaturalLanguageInformation")
        val editorGroup = text("applicationConfigurable.editorGroup")
        val enableCompletionsLabel = text("applicationConfigurable.enableCompletionsLabel")
        val ideCompletionsText = text("applicationConfigurable.ideCompletionsText")
        val enableInlayTextColorLabel = text("applicationConfigurable.enableInlayTextColorLabel")
        val enableInlayTextColorSettingLink = text("applicationConfigurable.enableInlayTextColorSettingLink")
        val inlineCompletionModelLabel = text("applicationConfigurable.inlineCompletionModelLabel")
        val accessibilityGroup = text("applicationConfigurable.accessibilityGroup")
        val enableScreenReaderLabel = text("applicationConfigurable.enableScreenReaderLabel")
        val pluginGroup = text("applicationConfigurable.pluginGroup")
        val channelLabel = text("applicationConfigurable.channelLabel")
        val checkForUpdatesLabel = text("applicationConfigurable.checkForUpdatesLabel")
        val languagesGroup = text("applicationConfigurable.languagesGroup")
        val manageAccountsLink = text("applicationConfigurable.manageAccountsLink")
        val authProviderLabel = text("applicationConfigurable.authProviderLabel")
        val preferredAccountLabel = text("applicationConfigurable.preferredAccountLabel")
        val advancedGroup = text("applicationConfigurable.advancedGroup")
        val kerberosLabel = text("applicationConfigurable.kerberosLabel")
        val fetchStrategyLabel = text("applicationConfigurable.fetchStrategyLabel")
    }

    /**
     * Like the other groups, its text is read on first access of this object.
     */
    object InlineChat {
        val gutterIconConfigurationLabel = text("inlineChat.gutterIconConfigurationLabel")
    }

    /**
     * Holds a single text, read verbatim, so it cannot take placeholder arguments.
     */
    object Chat {
        val error = text("chat.error")
    }
}
