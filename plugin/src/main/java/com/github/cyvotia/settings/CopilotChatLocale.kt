package com.github.cyvotia.settings

import java.util.Locale

/**
 * The languages a chat answer can be written in, named by their display language.
 */
object CopilotChatLocale {
    private val locales: List<Locale> = Locale.getAvailableLocales()
        .filter { it.language.isNotEmpty() }
        .distinctBy { it.language }
        .map { Locale(it.language) }
        .sortedBy { it.displayLanguage }

    fun getLocaleNames(): List<String> = locales.map { it.displayLanguage }

    /**
     * The locale with the given display language; English when none has it.
     */
    fun getLocaleByDisplayLanguage(displayLanguage: String): Locale =
        locales.firstOrNull { it.displayLanguage == displayLanguage } ?: Locale.ENGLISH
}
