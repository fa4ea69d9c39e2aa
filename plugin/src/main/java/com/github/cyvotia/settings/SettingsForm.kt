/*
 * A Swing panel that holds editable copies of the Copilot application settings as mutable
 * properties and binds each property to a widget. Constructor arguments seed the values, and the
 * init block first fills in a default completion model and then builds the whole UI once, so every
 * field the builders read must already be set. Check boxes and text fields are bound through
 * property references, and dropdowns and the color picker write back through change listeners, so
 * after edits the public properties hold the form's current state. Sections stack in a fixed
 * order, with the accessibility section shown only on macOS. Links either open a web page or
 * switch the surrounding IDE Settings dialog to another page.
 */
package com.github.cyvotia.settings

import com.github.cyvotia.CopilotBundleEx
import com.github.cyvotia.GitHubAccountCredentials
import com.github.cyvotia.chat.inline.status.CachingInlineChatStatusService
import com.github.cyvotia.github.IdeaGitHubAccounts
import com.github.cyvotia.lang.agent.commands.FetchStrategy
import com.github.cyvotia.settings.completionModel.CompletionModelList
import com.github.cyvotia.settings.language.LanguageAllowList
import com.github.cyvotia.settings.language.LanguageTable
import com.github.cyvotia.ui.component.Panel.panelBuilder
import com.github.cyvotia.ui.component.onChange
import com.github.cyvotia.ui.dsl.*
import com.intellij.application.options.colors.ColorAndFontOptions
import com.intellij.ide.DataManager
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.OptionsBundle
import com.intellij.openapi.options.ex.Settings
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.util.SystemInfo
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.Row
import com.intellij.util.net.HttpProxyConfigurable
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.components.BorderLayoutPanel
import java.awt.Color
import java.util.Locale
import javax.swing.JComponent
import org.jetbrains.plugins.github.ui.GithubSettingsConfigurable

/**
 * Form for Copilot application settings
 *
 */
class SettingsForm(
    var isAutoShowCompletionsEnabled: Boolean = false,
    var isShowIdeCompletionsSideBySideEnabled: Boolean = false,
    var colorForCompletions: Color? = null,
    var isScreenReaderEnabled: Boolean = false,
    var channel: UpdateChannel = UpdateChannel.Stable,
    var isCheckForPluginUpdatesEnabled: Boolean = false,
    languageAllowList: LanguageAllowList = LanguageAllowList(),
    var kerberosServicePrincipal: String = "",
    var authenticationProvider: String = "",
    var preferredAccount: String = "",
    var fetchStrategy: FetchStrategy = FetchStrategy.Auto,
    var chatNaturalLanguage: String = CopilotChatLocale.getLocaleByDisplayLanguage(Locale.getDefault().displayLanguage).displayLanguage,
    var inlineGutterIconEnabled: Boolean = true,
    var selectedCompletionModel: String = "",
) : BorderLayoutPanel() {

    /**
     * Derived once from the starting color: a non-null color means the check box starts checked.
     * It is declared above the init block so that Kotlin's top-to-bottom initialization sets it
     * before the color check box and picker read it.
     */
    internal var isColorForCompletionsEnabled = colorForCompletions != null

    /**
     * Wraps the allow list that was passed in. It must be created before the init block because
     * the languages section embeds this table while the UI is built.
     */
    private val languageTable = LanguageTable(languageAllowList)

    /**
     * Pairs in which the first value is the name shown in the dropdown and the second value is
     * what gets stored in selectedCompletionModel. The list is fetched once and reused for
     * defaulting, preselection and reverse lookup.
     */
    private val modelListForInlineCompletion = CompletionModelList.getCompletionModelList()

    /**
     * The order matters: the default model must be chosen before settingsPanel builds the
     * dropdown, or the dropdown would open with nothing selected.
     */
    init {
        setDefaultCompletionModel()
        addToCenter(settingsPanel())
    }

    private fun setDefaultCompletionModel() {
        // Fills in a model only when none was given. For example, with the list
        // [("A","a"),("B","b")] and an empty selection, the value becomes "a". With an empty list,
        // the selection stays "".
        if (selectedCompletionModel.isEmpty() && modelListForInlineCompletion.isNotEmpty()) {
            selectedCompletionModel = modelListForInlineCompletion.first().second
        }
    }

    /**
     * The getter returns the table's live list, so it reflects edits made in the table. The setter
     * hands the new value to updateLanguages on that same list instead of swapping the reference,
     * so the table keeps the object it was built with.
     */
    var languageAllowList: LanguageAllowList
        get() = languageTable.allowList
        set(value) {
            languageTable.allowList.updateLanguages(value)
        }

    /**
     * Every section after General adds a large top gap to separate the groups. The stacked
     * container is then wrapped in one more panel with a single fill-aligned row so that it
     * stretches to the dialog's width.
     */
    private fun settingsPanel(): DialogPanel {
        val container = panelBuilder {
            generalSettingsPanel()
            editorSettingsPanel {
                gaps { large { top() } }
            }
            copilotChatSettingsPanel {
                gaps { large { top() } }
            }

            // The screen reader option is offered only when the IDE runs on macOS.
            if (SystemInfo.isMac) {
                accessibilitySettingsPanel {
                    gaps { large { top() } }
                }
            }

            pluginSettingsPanel {
                gaps { large { top() } }
            }

            authenticationSettingsPanel {
                gaps { large { top() } }
            }

            languagesSettingsPanel {
                gaps { large { top() } }
            }

            advancedSettingsPanel {
                gaps { large { top() } }
            }
        }
        return panelBuilder {
            row {
                cell(container) {
                    horizontalAlignFill()
                }
            }
        }
    }

    /**
     * Each section helper follows the same pattern: a row holding one cell with a nested panel.
     * The caller's init runs after the cell is aligned, so it can add gaps or override that
     * layout.
     */
    private fun Panel.generalSettingsPanel(init: Cell<JComponent>.() -> Unit = {}) = row {
        cell(panelBuilder {
            row {
                titledSeparator(Text.General.LABEL) {
                    noGaps()
                }
            }
            row {
                link(Text.General.SETTINGS_LABEL, url = Text.General.SETTINGS_LINK) {
                    gaps { medium { top() } }
                }
            }
            row {
                // Instead of opening a new window, this switches the Settings dialog that contains
                // this form to the IDE's HTTP proxy page.
                link(Text.General.PROXY_LABEL, action = {
                    openSettingsPage(HttpProxyConfigurable::class.java)
                }) {
                    gaps { small { top() } }
                }
            }
        }) {
            horizontalAlignFill()
            init()
        }
    }

    private fun Panel.copilotChatSettingsPanel(init: Cell<JComponent>.() -> Unit = {}) = row {
        cell(
            panelBuilder {
                row {
                    titledSeparator(Text.CopilotChat.LABEL) {
                        noGaps()
                    }
                }
                row {
                    label(Text.CopilotChat.NATURAL_LANGUAGE_LABEL) {
                        noGaps()
                    }

                    dropdown(CopilotChatLocale.getLocaleNames()) {
                        gaps { medium { left() } }
                        applyToComponent {
                            // The stored language is passed through getLocaleByDisplayLanguage, so
                            // the value selected is one of the names from getLocaleNames rather
                            // than the raw stored text.
                            selectedItem = CopilotChatLocale.getLocaleByDisplayLanguage(chatNaturalLanguage).displayLanguage

                            onChange {
                                // Clearing the selection stores an empty string instead of null.
                                chatNaturalLanguage = it.selectedItem?.toString() ?: ""
                            }

                        }

                    }

                }
                row {
                    description(text = Text.CopilotChat.NATURAL_LANGUAGE_INFORMATION) {
                        gaps { medium { top() } }
                    }
                }
            }
        ) {
            horizontalAlignFill()
            init()
        }
    }


    private fun Panel.editorSettingsPanel(init: Cell<JComponent>.() -> Unit = {}) = row {
        cell(panelBuilder {
            row {
                titledSeparator(Text.Editor.LABEL) {
                    noGaps()
                }
            }
            row {
                // Bound through the property reference, so the check box reads and writes
                // isAutoShowCompletionsEnabled directly.
                checkBox(Text.Editor.ENABLE_COMPLETIONS_LABEL, ::isAutoShowCompletionsEnabled) {
                    gaps { medium { top() } }
                }
            }
            row {
                checkBox(
                    Text.Editor.SHOW_IDE_COMPLETIONS_SIDE_BY_SIDE_LABEL,
                    ::isShowIdeCompletionsSideBySideEnabled
                ) {
                    gaps { small { top() } }
                }
            }
            // This check runs only once, when the form is built. If inline chat is globally
            // disabled, the row is left out, but inlineGutterIconEnabled still keeps whatever
            // value it was given.
            if (CachingInlineChatStatusService().isGloballyEnabled()) {
                row {
                    checkBox(Text.Editor.INLINE_GUTTER_ICON_LABEL, ::inlineGutterIconEnabled) {
                        gaps { small { top() } }
                    }
                }
            }
            row {
                colorForCompletionsPanel {
                    gaps { small { top() } }
                }
            }
            row {
                modelForInlineCompletionPanel {
                    gaps { small { top(offset = 2) } }
                }
            }
        }) {
            horizontalAlignFill()
            init()
        }
    }

    private fun Row.colorForCompletionsPanel(init: Cell<JComponent>.() -> Unit = {}) {
        cell(panelBuilder {
            row {
                // The check box is kept in a variable so that the color picker beside it can
                // follow its state.
                val enableColorForCompletions = checkBox(
                    Text.Editor.COLOR_FOR_COMPLETIONS_LABEL,
                    ::isColorForCompletionsEnabled
                ) {
                    noGaps()
                }
                colorPicker {
                    preferredSize(JBUI.scale(56), JBUI.scale(15))
                    gaps { medium { left() } }
                    applyToComponent {
                        // The picker starts disabled when no custom color was given.
                        isEnabled = isColorForCompletionsEnabled
                        // Turning the check box off both disables the picker and clears the color
                        // to null, so "unchecked" always means "no custom color". Turning it back
                        // on leaves the color null until the user picks one.
                        enableColorForCompletions.onChange {
                            isEnabled = it.isSelected
                            if (!isEnabled) {
                                this@SettingsForm.colorForCompletions = null
                            }
                        }
                        // The picker shows the starting color. When that color is null, the picker
                        // starts without a selected color.
                        selectedColor = this@SettingsForm.colorForCompletions
                        // Every color the user picks is written straight back to the form's
                        // colorForCompletions.
                        addActionListener {
                            this@SettingsForm.colorForCompletions = selectedColor
                        }
                    }
                }
                // Opens the IDE color scheme editor at the inlay hint text attribute under
                // Language Defaults. The form itself supplies the data context, so the editor
                // opens within the current Settings dialog.
                link(
                    Text.Editor.SHOW_COLOR_SETTINGS_LABEL,
                    action = {
                        ColorAndFontOptions.selectOrEditColor(
                            DataManager.getInstance().getDataContext(this@SettingsForm),
                            OptionsBundle.message("options.attribute.descriptor.inlay.hint.text.without.background"),
                            OptionsBundle.message("options.language.defaults.display.name")
                        )
                    }
                ) {
                    gaps { medium { left() } }
                }
            }
        }) {
            noGaps()
            init()
        }
    }

    private fun Row.modelForInlineCompletionPanel(init: Cell<JComponent>.() -> Unit = {}) {
        cell(panelBuilder {
            row {
                label(Text.Editor.MODEL_FOR_INLINE_COMPLETION_LABEL) {
                    noGaps()
                }

                // The dropdown lists only the display names. The stored identifiers never appear
                // in the UI.
                dropdown(modelListForInlineCompletion.map { it.first }) {
                    gaps { medium { left() } }
                    applyToComponent {
                        // Maps the stored identifier to its display name. If no pair matches, the
                        // result is null and nothing is selected.
                        selectedItem = modelListForInlineCompletion.find { it.second == selectedCompletionModel }?.first

                        // Maps the chosen name back to its identifier. For example, with "b"
                        // stored, "B" is shown; picking "A" stores "a". A name with no match
                        // stores "".
                        onChange { box ->
                            selectedCompletionModel = modelListForInlineCompletion.find { it.first == box.selectedItem }?.second ?: ""
                        }

                    }
                }
            }
        }) {
            noGaps()
            init()
        }
    }

    private fun Panel.accessibilitySettingsPanel(init: Cell<JComponent>.() -> Unit = {}) = row {
        cell(panelBuilder {
            row {
                titledSeparator(Text.Accessibility.LABEL) {
                    noGaps()
                }
            }
            row {
                checkBox(Text.Accessibility.ENABLE_SCREENREADER_LABEL, ::isScreenReaderEnabled) {
                    gaps { medium { top() } }
                }
            }
        }) {
            horizontalAlignFill()
            init()
        }
    }

    private fun Panel.pluginSettingsPanel(init: Cell<JComponent>.() -> Unit = {}) = row {
        cell(
            panelBuilder {
                row {
                    titledSeparator(Text.Plugin.LABEL) {
                        noGaps()
                    }
                }
                row {
                    updateChannelPanel {
                        gaps { small { top(offset = 2) } }
                    }
                }
                row {
                    checkBox(Text.Plugin.CHECK_FOR_UPDATES_LABEL, ::isCheckForPluginUpdatesEnabled) {
                        gaps { small { top(offset = 4) } }
                    }
                }
            }
        ) {
            noGaps()
            horizontalAlignFill()
            init()
        }
    }

    private fun Row.updateChannelPanel(init: Cell<JComponent>.() -> Unit = {}) {
        cell(panelBuilder {
            row {
                label(Text.Plugin.UPDATE_CHANNEL_LABEL) {
                    noGaps()
                }
                // Offers every UpdateChannel value in declaration order.
                dropdown(UpdateChannel.values().asList()) {
                    gaps { medium { left() } }
                    applyToComponent {
                        selectedItem = channel
                        onChange {
                            // The cast holds because the dropdown was filled only with
                            // UpdateChannel values.
                            channel = it.selectedItem as UpdateChannel
                        }
                    }
                }
            }
        }) {
            noGaps()
            init()
        }
    }

    private fun Panel.languagesSettingsPanel(init: Cell<JComponent>.() -> Unit = {}) = row {
        cell(
            panelBuilder {
                row {
                    titledSeparator(Text.Languages.LABEL) {
                        noGaps()
                    }
                }
                row {
                    // Embeds the language allow-list table, filling the width with a height fixed
                    // at 245 pixels scaled for the display.
                    cell(languageTable) {
                        gaps { medium { top() } }
                        horizontalAlignFill()
                        preferredSize(height = JBUI.scale(245))
                    }
                }
            }
        ) {
            noGaps()
            horizontalAlignFill()
            init()
        }
    }

    private fun Panel.advancedSettingsPanel(init: Cell<JComponent>.() -> Unit = {}) = row {
        cell(
            panelBuilder {
                row {
                    titledSeparator(Text.Advanced.LABEL) {
                        noGaps()
                    }
                }
                row {
                    label(Text.Advanced.FETCH_STRATEGY_LABEL) {
                        noGaps()
                    }
                    // Lists every FetchStrategy, with the current fetchStrategy preselected below.
                    dropdown(FetchStrategy.values().asList()) {
                        gaps { medium { left() } }
                        applyToComponent {
                            selectedItem = fetchStrategy
                            onChange {
                                // The cast holds because the dropdown was filled only with
                                // FetchStrategy values.
                                fetchStrategy = it.selectedItem as FetchStrategy
                            }
                        }
                    }
                }
                row {
                    // Bound through the property reference to kerberosServicePrincipal, so typed
                    // text goes straight to that field.
                    textField(
                        Text.Advanced.KERBEROS_LABEL,
                        ::kerberosServicePrincipal
                    ) {
                        gaps {
                            small { top() }
                        }
                    }
                }
            }
        ) {
            horizontalAlignFill()
            init()
        }
    }

    private fun Panel.authenticationSettingsPanel(init: Cell<JComponent>.() -> Unit = {}) = row {
        cell(
            panelBuilder {
                row {
                    titledSeparator("Authentication") {
                        noGaps()
                    }
                }
                row {
                    label(Text.Authentication.PREFERRED_ACCOUNT) {
                        noGaps()
                    }
                    // Lists the GitHub accounts found in the IDE so the user can choose which one
                    // Copilot prefers.
                    val possibleAccounts = IdeaGitHubAccounts().getPossibleAccounts()
                    dropdown(possibleAccounts) {
                        gaps { medium { left() } }
                        applyToComponent {

                            val accounts = IdeaGitHubAccounts().getPossibleAccounts()

                            // Preselects the account whose id equals preferredAccount. If none
                            // matches, including when preferredAccount is "", nothing is selected.
                            selectedItem = accounts.find { it.id == preferredAccount }

                            onChange {
                                // Stores only the chosen account's id, not the credentials object.
                                preferredAccount = (it.selectedItem as GitHubAccountCredentials).id
                            }
                        }
                    }

                    // Switches the Settings dialog to the IDE's GitHub accounts page, where
                    // accounts can be added or removed.
                    link(Text.Authentication.MANAGE_ACCOUNTS_LINK, action = {
                        openSettingsPage(GithubSettingsConfigurable::class.java)
                    }) {
                        gaps { medium { left() } }
                    }
                }
                row {
                    // Bound through the property reference to authenticationProvider.
                    textField(
                        Text.Authentication.AUTH_PROVIDER_LABEL,
                        ::authenticationProvider
                    ) {
                        gaps {
                            small { top() }
                        }
                    }
                }
            }
        ) {
            horizontalAlignFill()
            init()
        }
    }

    /**
     * Looks up the IDE Settings dialog through this form's data context. The !! throws if the form
     * is not shown inside such a dialog. If the dialog has no page of the requested class, the
     * method returns without doing anything; otherwise it selects that page.
     */
    private fun <T : Configurable> openSettingsPage(configurableToOpen: Class<T>) {
        val dataContext = DataManager.getInstance().getDataContext(this@SettingsForm)
        val settings = Settings.KEY.getData(dataContext)!!
        val configurable = settings.find(configurableToOpen) ?: return
        settings.select(configurable)
    }

    /**
     * Groups the UI strings by section. Every value except SETTINGS_LINK comes from
     * CopilotBundleEx, and each one is read once, when its object is first accessed.
     */
    object Text {

        internal object General {
            val LABEL = CopilotBundleEx.ApplicationConfigurable.generalGroup
            val SETTINGS_LABEL = CopilotBundleEx.ApplicationConfigurable.settingsLink
            /**
             * The only compile-time constant in this object. It is the web address the General
             * section's settings link opens.
             */
            const val SETTINGS_LINK = "https://github.com/settings/copilot"
            val PROXY_LABEL = CopilotBundleEx.ApplicationConfigurable.proxyLink
        }

        internal object CopilotChat {
            val LABEL = CopilotBundleEx.ApplicationConfigurable.copilotChatGroup
            val NATURAL_LANGUAGE_LABEL = CopilotBundleEx.ApplicationConfigurable.copilotChatNaturalLanguageLabel
            val NATURAL_LANGUAGE_INFORMATION = CopilotBundleEx.ApplicationConfigurable.copilotChatNaturalLanguageInformation
        }

        internal object Editor {
            val LABEL = CopilotBundleEx.ApplicationConfigurable.editorGroup
            val ENABLE_COMPLETIONS_LABEL = CopilotBundleEx.ApplicationConfigurable.enableCompletionsLabel
            val SHOW_IDE_COMPLETIONS_SIDE_BY_SIDE_LABEL = CopilotBundleEx.ApplicationConfigurable.ideCompletionsText
            /**
             * Unlike the rest of the Editor labels, this one comes from the InlineChat group of
             * the bundle.
             */
            val INLINE_GUTTER_ICON_LABEL = CopilotBundleEx.InlineChat.gutterIconConfigurationLabel
            val COLOR_FOR_COMPLETIONS_LABEL = CopilotBundleEx.ApplicationConfigurable.enableInlayTextColorLabel
            val SHOW_COLOR_SETTINGS_LABEL = CopilotBundleEx.ApplicationConfigurable.enableInlayTextColorSettingLink
            val MODEL_FOR_INLINE_COMPLETION_LABEL = CopilotBundleEx.ApplicationConfigurable.inlineCompletionModelLabel
        }

        internal object Accessibility {
            val LABEL = CopilotBundleEx.ApplicationConfigurable.accessibilityGroup
            val ENABLE_SCREENREADER_LABEL = CopilotBundleEx.ApplicationConfigurable.enableScreenReaderLabel
        }

        internal object Plugin {
            val LABEL = CopilotBundleEx.ApplicationConfigurable.pluginGroup
            val UPDATE_CHANNEL_LABEL = CopilotBundleEx.ApplicationConfigurable.channelLabel
            val CHECK_FOR_UPDATES_LABEL = CopilotBundleEx.ApplicationConfigurable.checkForUpdatesLabel
        }

        internal object Languages {
            val LABEL = CopilotBundleEx.ApplicationConfigurable.languagesGroup
        }

        /**
         * This group has no LABEL entry; the section builder uses a literal title instead.
         */
        internal object Authentication {
            val MANAGE_ACCOUNTS_LINK = CopilotBundleEx.ApplicationConfigurable.manageAccountsLink
            val AUTH_PROVIDER_LABEL = CopilotBundleEx.ApplicationConfigurable.authProviderLabel
            val PREFERRED_ACCOUNT = CopilotBundleEx.ApplicationConfigurable.preferredAccountLabel
        }

        internal object Advanced {
            val LABEL = CopilotBundleEx.ApplicationConfigurable.advancedGroup
            val KERBEROS_LABEL = CopilotBundleEx.ApplicationConfigurable.kerberosLabel
            val FETCH_STRATEGY_LABEL = CopilotBundleEx.ApplicationConfigurable.fetchStrategyLabel
        }

    }

}
