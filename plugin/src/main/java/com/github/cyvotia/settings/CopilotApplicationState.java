/*
 * Application-level settings that the IntelliJ XML serializer reads and writes through the
 * OptionTag and XCollection annotations on each field. Language enablement lives in an allow-list
 * map, and a legacy set of disabled ids is folded into that map whenever it is read. Per-language
 * checks and toggles rebuild a LanguageAllowList from this state and write its map back. Lombok
 * derives equals and hashCode from the fields, and clone copies each field by hand.
 */
package com.github.cyvotia.settings;

import com.github.cyvotia.lang.agent.commands.FetchStrategy;
import com.github.cyvotia.settings.language.LanguageAllowList;
import com.intellij.lang.Language;
import com.intellij.util.xmlb.annotations.OptionTag;
import com.intellij.util.xmlb.annotations.XCollection;

import java.awt.Color;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import lombok.EqualsAndHashCode;

import org.jetbrains.annotations.NotNull;

@EqualsAndHashCode
@SuppressWarnings({"deprecation", "unused"})
public class CopilotApplicationState {
    @OptionTag("signinNotificationShown")
    public boolean signinNotificationShown = false;

    @OptionTag("enableCompletions")
    public boolean enableCompletions = true;

    @OptionTag("inlineChatGutterIcon")
    public boolean inlineChatGutterIcon = true;

    // Legacy store of disabled language ids. getLanguageAllowList empties it and moves each id
    // into languageAllowList with the value false.
    @XCollection(style = XCollection.Style.v2, propertyElementName = "disabledLanguages", elementTypes = String.class)
    private final Set<String> disabledLanguageIds = new HashSet<>();

    // Maps a language id to its enabled flag. setLanguageAllowList replaces the whole contents, so
    // a key missing from the new list is dropped.
    @XCollection(style = XCollection.Style.v2, propertyElementName = "languageAllowList", elementTypes = {
            String.class, Boolean.class
    })
    private final Map<String, Boolean> languageAllowList = new HashMap<>();

    @OptionTag("languageAllowListReadOnly")
    public boolean isLanguageAllowListReadOnly = false;

    // Null means no custom colour is set. ColorConverter handles the conversion of this value for
    // storage.
    @OptionTag(value = "inlayTextColor", converter = ColorConverter.class)
    public @Nullable Color inlayTextColor = null;

    /*
     * Whether IDE completions should be displayed
     */
    @OptionTag("showIdeCompletions")
    private boolean showIdeCompletions = false;

    @OptionTag("enableScreenReader")
    public boolean enableScreenReader = false;

    @OptionTag("checkForUpdate")
    public boolean checkForUpdate = true;

    @OptionTag("kerberosServicePrincipal")
    public String kerberosServicePrincipal = "";

    @OptionTag("authenticationProvider")
    public String authenticationProvider = "";

    @OptionTag("preferredAccount")
    public String preferredAccount = "";

    @OptionTag("fetchStrategy")
    public FetchStrategy fetchStrategy = FetchStrategy.Auto;

    // Default worked out at construction from the JVM default locale's display language, mapped
    // through CopilotChatLocale, then that locale's display language taken.
    @OptionTag("chatNaturalLanguage")
    public String chatNaturalLanguage = CopilotChatLocale.INSTANCE.getLocaleByDisplayLanguage(Locale.getDefault()
        .getDisplayLanguage())
        .getDisplayLanguage();

    @OptionTag("selectedCompletionModel")
    public String selectedCompletionModel = "";

    public boolean isShowIdeCompletions() {
        return showIdeCompletions;
    }

    // Assigns only when the value differs, which has the same effect as a plain assignment.
    public void setShowIdeCompletions(boolean showIdeCompletions) {
        if (this.showIdeCompletions != showIdeCompletions) {
            this.showIdeCompletions = showIdeCompletions;
        }
    }

    public boolean isScreenReaderEnabled() {
        return enableScreenReader;
    }

    public void setScreenReaderEnabled(boolean enableScreenReader) {
        if (this.enableScreenReader != enableScreenReader) {
            this.enableScreenReader = enableScreenReader;
        }
    }

    // A getter that also mutates state by migrating legacy ids. For example, with disabled
    // {"java"} and map {"go": true}, the map becomes {"go": true, "java": false} and the set is
    // cleared, so later calls add nothing. A legacy id already present as true is overwritten to
    // false.
    public @NotNull LanguageAllowList getLanguageAllowList() {
        /* Move the legacy disabled language ids into the allow list */
        disabledLanguageIds.forEach(disabledLanguageId -> languageAllowList.put(disabledLanguageId, false));
        disabledLanguageIds.clear();
        return new LanguageAllowList(isLanguageAllowListReadOnly, languageAllowList);
    }

    // Clears first and then copies, so the stored map matches allowList exactly rather than
    // merging with the old entries.
    public void setLanguageAllowList(@NotNull LanguageAllowList allowList) {
        languageAllowList.clear();
        languageAllowList.putAll(allowList.asMap());
    }

    // Looks up by Language.getID(). Because it goes through getLanguageAllowList, it also runs the
    // legacy migration.
    public boolean isEnabled(@NotNull Language language) {
        return getLanguageAllowList().isEnabled(language.getID());
    }

    // Read-modify-write: builds the current list, enables the id, and stores the resulting map.
    public void enableLanguage(@NotNull Language language) {
        setLanguageAllowList(getLanguageAllowList().enableLanguage(language.getID()));
    }

    public void disableLanguage(@NotNull Language language) {
        setLanguageAllowList(getLanguageAllowList().disableLanguage(language.getID()));
    }

    // Each collection is copied into the clone's own set or map, so changing one instance's
    // languages leaves the other alone. Color, enum and String values are shared. A new field must
    // be added here, or clones will lose it.
    @Override
    public CopilotApplicationState clone() {
        var clone = new CopilotApplicationState();
        clone.signinNotificationShown = this.signinNotificationShown;
        clone.enableCompletions = this.enableCompletions;
        clone.inlineChatGutterIcon = this.inlineChatGutterIcon;
        clone.disabledLanguageIds.addAll(this.disabledLanguageIds);
        clone.languageAllowList.putAll(this.languageAllowList);
        clone.isLanguageAllowListReadOnly = this.isLanguageAllowListReadOnly;
        clone.inlayTextColor = this.inlayTextColor;
        clone.showIdeCompletions = this.showIdeCompletions;
        clone.enableScreenReader = this.enableScreenReader;
        clone.checkForUpdate = this.checkForUpdate;
        clone.kerberosServicePrincipal = this.kerberosServicePrincipal;
        clone.authenticationProvider = this.authenticationProvider;
        clone.preferredAccount = this.preferredAccount;
        clone.fetchStrategy = this.fetchStrategy;
        clone.chatNaturalLanguage = this.chatNaturalLanguage;
        clone.selectedCompletionModel = this.selectedCompletionModel;

        return clone;
    }
}
